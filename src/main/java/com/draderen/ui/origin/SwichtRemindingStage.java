/*
 * Prompt screen for switching to a third-party platform: confirm looks up the platform named by
 * the "tpName" argument and asks it to log in, and back returns to the activity's last stage.
 * Without that argument confirm only logs a warning.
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

public class SwichtRemindingStage extends Stage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draderen_fragment_swicht_reminding, null);
        view.findViewById(R.id.swicht_sure_btn).setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                // The name is read on each tap rather than at creation, so arguments set after the
                // view was built are still used.
                Bundle bundle = getArguments();
                String tpName = null;
                if (bundle != null) {
                    tpName = bundle.getString("tpName");
                }
                if (tpName != null) {
                    // getThirdPlatformByName is called with the given name and its result is used
                    // directly, so the name must match a registered platform.
                    DraderenController.getInstance().getThirdPlatformManager()
                        .getThirdPlatformByName(tpName).requestLogin(null);
                } else {
                    Debug.w("SwichtRemindingStage ======>>>>  tpName = null");
                }
            }
        });
        view.findViewById(R.id.swicht_reminding_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        return view;
    }

    /**
     * Uses Stage.getLastStage, which reads the activity's field, since this class keeps no last
     * stage of its own.
     */
    @Override
    protected void onBack() {
    	((OriginalLoginActivity)getActivity()).changeStage(getLastStage(), false);
    }

}
