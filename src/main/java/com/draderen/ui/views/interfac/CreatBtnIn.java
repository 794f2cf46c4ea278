/*
 * Contract for a wrapper that builds a button-like View, sets its text, icon and click listener,
 * and hands the View out through getView.
 */
package com.draderen.ui.views.interfac;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface CreatBtnIn {

    void creatView();

    void setText(CharSequence text);

    void setImageIcon(Drawable drawable);

    void setOnClickListener(View.OnClickListener onClick);

    View getView();
}
