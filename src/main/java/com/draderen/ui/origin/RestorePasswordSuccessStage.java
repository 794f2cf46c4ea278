/*
 * Reset confirmation screen: onStart shows the email taken from the fragment arguments, and both
 * the confirm button and back close the activity without clearing the session.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderen.R;
import com.draderen.utils.OnMultiClickListener;

public class RestorePasswordSuccessStage extends Stage {

    private TextView messageText;

    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.draderen_fragment_restore_password_success, null);

        view.findViewById(R.id.restorepasswordsuccess_sure_btn).setOnClickListener(
                new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        onBack();
                    }
                });
        messageText = (TextView) view.findViewById(R.id.restorepasswordsuccess_message);
        return view;
    }

    @Override
    protected void onBack() {
        // False closes the progress dialog and finishes the activity without dispatching the
        // logout events.
        requestExit(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        if (arguments != null) {
            email = arguments.getString("email");
            // Only the bare email is shown; if the arguments lack it, the text is set to null.
            messageText.setText(email);
        }
    }
}
