/*
 * Shows the confirmation screen after a guest account upgrade. The sure button calls
 * requestExit(false) and back calls requestExit(true).
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderen.R;
import com.draderen.utils.OnMultiClickListener;

public class TouristUpgradeSuccessStage extends Stage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draderen_fragment_tourist_upgrade_success, null);
        // OnMultiClickListener wraps the confirm handler here, whereas the guest login-success
        // screen uses a plain click listener.
        view.findViewById(R.id.tourist_sure_btn).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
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
