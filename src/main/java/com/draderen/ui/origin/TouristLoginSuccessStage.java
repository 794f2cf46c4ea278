/*
 * Shows the confirmation screen after a guest login. The sure button calls requestExit(false) and
 * back calls requestExit(true), so the flag tells the two exits apart.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderen.R;

public class TouristLoginSuccessStage extends Stage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draderen_fragment_tourist_login_success, null);
        view.findViewById(R.id.tourist_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExit(false);
            }
        });
        return view;
    }


    @Override
    protected void onBack() {
        // Back exits directly, without calling super.onBack().
        requestExit(true);
    }
}
