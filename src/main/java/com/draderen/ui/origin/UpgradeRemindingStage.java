/*
 * Shows a prompt whose confirm button asks the third-party platform named in the stage arguments
 * to start its bind request. Back returns to the stage recorded with setLastStage instead of
 * exiting.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.utils.Debug;
import com.draderen.utils.OnMultiClickListener;

/**
 * Asks a guest to bind a third-party account. The platform name comes from the "tpName" argument
 * set by ChooseUpgradeStage.
 */
public class UpgradeRemindingStage extends Stage {
    /**
     * Stage to return to on back. It should be set before back is pressed, because onBack passes
     * it to changeStage as it is.
     */
    private Stage lastStage;

    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }

    @Override
    public Stage getLastStage() {
        return lastStage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.draderen_fragment_upgrade_reminding, null);
        view.findViewById(R.id.upgrade_sure_btn).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The arguments are read at click time, not in onCreateView. Missing arguments or
                // a missing "tpName" value only log a message.
                Bundle bundle = getArguments();
                String tpName = null;
                if (bundle != null) {
                    tpName = bundle.getString("tpName");
                }
                if (tpName != null) {
                    // The name must match a platform known to the manager, because the lookup's
                    // result is used directly.
                    DraderenController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName)
                            .requestBind();
                } else {
                    Debug.i("UpgradeRemindingStage ======>>>>  tpName = null");
                }

            }
        });
        view.findViewById(R.id.upgrade_reminding_return).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onBack();
            }
        });

        return view;
    }


    /**
     * Back switches to the recorded stage through the activity's changeStage, passing false,
     * instead of calling requestExit like the success screens.
     */
    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
    }
}
