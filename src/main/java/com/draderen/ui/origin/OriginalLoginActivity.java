/*
 * Hosts the login flow in one fragment container that shows one Stage at a time. onCreate fixes
 * the screen orientation from the intent and creates every stage object once. It then picks the
 * first stage from the IK_REQUEST_STAGE extra or, when that is empty, from cached user data. Most
 * to... methods record the current stage as the target's last stage and call changeStage.
 * changeStage adds the first stage directly and swaps later ones midway through a two-part
 * rotation animation. Back presses are handed to the current stage instead of closing the
 * activity.
 */
package com.draderen.ui.origin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.manager.UserInfoCache;
import com.draderen.ui.LoginActivity;
import com.draderen.ui.anim.RotateAnimation;

public class OriginalLoginActivity extends LoginActivity {

    private static final String TAG = "OriginalLoginActivity";

    protected View containerView;
    /**
     * Stage now in the container. It is null until the first changeStage, and during an animated
     * switch it keeps the old stage until the first half of the rotation ends.
     */
    protected Stage currentStage;


    protected LoginStage loginStage;
    protected GuestUpgradeStage guestUpgradeStage;
    protected BindEmailStage bindEmailStage;
    protected ChooseLoginStage chooselogin;
    protected RegisterStage registerStage;
    protected RestorePasswordStage restorePasswordStage;
    protected RegisterSuccessStage registerSuccessStage;
    protected RestorePasswordSuccessStage restorePasswordSuccessStage;
    protected BindEmailSuccessStage bindEmailSuccessStage;
    protected TouristLoginSuccessStage touristloginsuccessstage;
    protected ChooseUpgradeStage chooseupgradestage;
    protected TouristLoginStage touristloginstage;
    protected PopupwindowStage popupwindowstage;
    protected LoginTwoStage logintwostage;
    protected BindTwoEmailStage bindtwoemailstage;
    protected SwichtRemindingStage swichtremindingstage;
    protected UpgradeRemindingStage upgraderemindingstage;
    /**
     * Previous stage; only animated switches update it.
     */
    protected Stage lastStage;

    /**
     * Orientation asked for by the caller through the screen_orientation extra; toLogin also
     * passes it to LoginStage.
     */
    private int screenOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkOrientation();

        setContentView(R.layout.draderen_fragment_layout);

        containerView = findViewById(R.id.draderen_fragment_container);
        // Stages must exist before updateStage runs, since some of its branches call methods on
        // them, such as guestUpgradeStage.setFromBindEmail.
        initStage();
        // check request stage from getIntent()
        Intent intent = getIntent();
        String requestStage = intent.getStringExtra("IK_REQUEST_STAGE");

        updateStage(intent, requestStage);

    }

    /**
     * Chooses the first stage. With no request, a cached user type leads to the tourist login
     * stage. Otherwise a false getClickNoneLogin leads to choose-login, and in the remaining case
     * the activity finishes without showing anything. With a request, each known value maps to one
     * stage, and a value that matches none adds no stage.
     */
    private void updateStage(Intent intent, String requestStage) {

        if ((requestStage == null || TextUtils.isEmpty(requestStage))) {
            UserInfoCache userInfoCache = DraderenController.getInstance().getUserInfoCache();
            Boolean isFirstLaunchByUserClick = DraderenController.getInstance().getUserInfoCache().getClickNoneLogin();
            if (!TextUtils.isEmpty(userInfoCache.getUsertype())) {
                toTouristLoginStage();
            } else if (!isFirstLaunchByUserClick) {
                toChooseLogin();
            } else {
                finish();
            }
        } else {
            if (requestStage.equals("GUEST_UPGRADE_STAGE")) {
                toChooseUpgradeStage();
            } else if (requestStage.equals("GUEST_2MOVGA_STAGE")) {
                // Same target stage as the guest-upgrade path, but the from-bind-email flag is set
                // on it first.
                guestUpgradeStage.setFromBindEmail(true);
                toGuestUpgradeStage();
            } else if (requestStage.equals("LOGIN_STAGE")) {
                toLoginTwoStage();
            } else if (requestStage.equals("SWITCH_ACTIVITY")) {
                // A missing extra reads as false, which selects the tourist login stage.
                boolean isloginStage = intent.getBooleanExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", false);
                if (isloginStage) {
                    toLogin();
                } else {
                    toTouristLoginStage();
                }
            } else if (requestStage.equals("BINDEMAIL_ACTIVITY")) {
                toBindTwoEmail();
            } else if (requestStage.equals("BINDEMAIL_SINGLE_ACTIVITY")) {
                //直接绑定
                toBindEmail();
            } else if (requestStage.equals("MOVGA_REGISTER_STAGE")) {
                toRegister();
            } else if (requestStage.equals("CHOOSW_LOGIN_STATE")) {
                toChooseLogin();
            }

        }
    }


    /**
     * Creates every stage object once. Later switches reuse these instances, so a stage keeps its
     * fields, such as lastStage, between visits.
     */
    private void initStage() {
        guestUpgradeStage = new GuestUpgradeStage();
        loginStage = new LoginStage();
        chooselogin = new ChooseLoginStage();
        registerStage = new RegisterStage();
        restorePasswordStage = new RestorePasswordStage();
        bindEmailStage = new BindEmailStage();
        registerSuccessStage = new RegisterSuccessStage();
        restorePasswordSuccessStage = new RestorePasswordSuccessStage();
        bindEmailSuccessStage = new BindEmailSuccessStage();
        touristloginsuccessstage = new TouristLoginSuccessStage();
        chooseupgradestage = new ChooseUpgradeStage();
        touristloginstage = new TouristLoginStage();
        popupwindowstage = new PopupwindowStage();
        logintwostage = new LoginTwoStage();
        bindtwoemailstage = new BindTwoEmailStage();
        swichtremindingstage = new SwichtRemindingStage();
        upgraderemindingstage = new UpgradeRemindingStage();
    }

    /**
     * Reads screen_orientation with a default of 0, which matches neither
     * Configuration.ORIENTATION_LANDSCAPE nor ORIENTATION_PORTRAIT, so a missing extra leaves the
     * orientation as it is. A matching value requests fixed landscape or portrait, and only when
     * the current request differs.
     */
    private void checkOrientation() {
        Intent intent = getIntent();
        screenOrientation = intent.getIntExtra("screen_orientation", 0);
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Queues the shake on the container's message queue, so it runs on the UI thread and can be
     * called from any thread.
     */
    public void shake() {
        containerView.post(new Runnable() {

            @Override
            public void run() {
                Animation shakeAnimation = AnimationUtils.loadAnimation(
                        OriginalLoginActivity.this, R.anim.draderen_shake);
                containerView.startAnimation(shakeAnimation);
            }
        });
    }

    protected void toBindEmailSuccess(Bundle bundle) {
        changeStage(bindEmailSuccessStage, true, bundle);

    }

    protected void toBindEmail(Bundle bundle) {
        changeStage(bindEmailStage, true, bundle);
    }

    /**
     * Records the current stage first, so LoginTwoStage can tell in onCreateView whether it was
     * reached from ChooseLoginStage.
     */
    protected void toLoginTwoStage() {
        logintwostage.setLastStage(currentStage);
        changeStage(logintwostage, true);

    }

    protected void toTouristLoginSuccess() {
        changeStage(touristloginsuccessstage, true);
    }

    protected void toChooseUpgradeStage() {
        changeStage(chooseupgradestage, true);

    }

    protected void toPopupwindowStage() {
        changeStage(popupwindowstage, true);
    }

    protected void toTouristLoginStage() {
        touristloginstage.setLastStage(currentStage);
        changeStage(touristloginstage, true);
    }

    protected void toRestorePasswordSuccess(Bundle bundle) {
        changeStage(restorePasswordSuccessStage, true, bundle);
    }


    protected void toRegisterSuccess(Bundle bundle) {

        changeStage(registerSuccessStage, true, bundle);
    }

    protected void toSwichtRemindingStage(Bundle bundle) {
        changeStage(swichtremindingstage, true, bundle);
    }

    protected void toUpgradeRemindingStage(Bundle bundle) {
        upgraderemindingstage.setLastStage(currentStage);
        changeStage(upgraderemindingstage, true, bundle);
    }

    protected void toBindTwoEmail() {
        bindtwoemailstage.setLastStage(currentStage);
        changeStage(bindtwoemailstage, true);
    }

    protected void toBindEmail() {
        changeStage(bindEmailStage, true);
    }

    protected void toRestorePassword() {
        restorePasswordStage.setLastStage(currentStage);
        changeStage(restorePasswordStage, true);
    }

    /**
     * Besides recording the current stage, hands screenOrientation to LoginStage before the
     * switch.
     */
    public void toLogin() {
        loginStage.setLastStage(currentStage);
        loginStage.setOrientation(screenOrientation);
        changeStage(loginStage, true);
    }

    protected void toChooseLogin() {
        changeStage(chooselogin, true);
    }

    protected void toRegister() {
        registerStage.setLastStage(currentStage);
        changeStage(registerStage, true);
    }

    protected void toGuestUpgradeStage() {
        guestUpgradeStage.setLastStage(currentStage);
        changeStage(guestUpgradeStage, true);

    }

    /**
     * Switch with no arguments; the target later receives setArguments(null).
     */
    protected void changeStage(Stage targetStage, boolean left) {
        changeStage(targetStage, left, null);
    }


    /**
     * Walks the view tree depth first and sets clickable only on leaf views; ViewGroups themselves
     * are left unchanged. changeStage passes false so the outgoing stage ignores taps while it
     * rotates out.
     */
    protected void enableViewGroup(ViewGroup group, boolean enabled) {
        int childCount = group.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                enableViewGroup((ViewGroup) view, enabled);
            } else {
                view.setClickable(enabled);
            }
        }
    }

    /**
     * Does nothing for a null target or for the stage that is already current. The first stage is
     * added at once. After that, the old stage is rotated out, replaced at the end of that half,
     * and the new one rotated in. Example: left=true uses rotation modes 1 then 0, while
     * left=false, as PopupwindowStage.onBack passes, uses 3 then 2.
     */
    protected void changeStage(final Stage targetStage, final boolean left, final Bundle bundle) { //切换2个fragment
        if (targetStage != null && targetStage != currentStage) {
            if (currentStage != null) {
                lastStage = currentStage;

                // Blocks taps and closes the soft keyboard before the animation, so neither
                // carries over into the new stage.
                enableViewGroup((ViewGroup) containerView, false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(containerView.getWindowToken(), 0);//强制隐藏键盘
                // Posted so the container's width and height are read after layout; before layout
                // they can be 0, which would put the rotation center at the corner.
                containerView.post(new Runnable() {//动画切换

                    @Override
                    public void run() {
                        float centerX = containerView.getWidth() / 2.0f;
                        float centerY = containerView.getHeight() / 2.0f;
                        // Create rotation animation
                        final RotateAnimation rotateAnimation = new RotateAnimation(centerX, centerY, left ? 1 : 3);
                        rotateAnimation.setFillEnabled(true);
                        // Fill after keeps the last rotated frame on screen until the replacement
                        // is made, so the old stage does not snap back in between.
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setInterpolator(new AccelerateInterpolator());
                        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The bundle is attached only now, just before the fragment is
                                // placed; the two-argument changeStage passes null here.
                                targetStage.setArguments(bundle);
                                // commitAllowingStateLoss lets the replace go through even when
                                // the activity state was already saved by the time the animation
                                // ends, at the cost of that change being absent from the saved
                                // state.
                                fragmentManager.beginTransaction()
                                        .replace(R.id.draderen_fragment_container, targetStage).commitAllowingStateLoss();
                                // currentStage changes only here, so calls made during the first
                                // half still compare against, and send back presses to, the old
                                // stage.
                                currentStage = targetStage;
                                float centerX = containerView.getWidth() / 2.0f;
                                float centerY = containerView.getHeight() / 2.0f;
                                // If the container has no size yet, measure(0, 0) asks for its
                                // size with unspecified limits, and the measured size gives the
                                // center instead.
                                if (centerX == 0.0f || centerY == 0.0f) {
                                    containerView.measure(0, 0);
                                    centerX = containerView.getMeasuredWidth() / 2.0f;
                                    centerY = containerView.getMeasuredHeight() / 2.0f;
                                }
                                // Second half of animation rotation
                                RotateAnimation secondHalfAnimation = new RotateAnimation(centerX, centerY, left ? 0 : 2);
                                secondHalfAnimation.setInterpolator(new DecelerateInterpolator());
                                secondHalfAnimation.setFillEnabled(true);
                                secondHalfAnimation.setFillAfter(true);
                                secondHalfAnimation.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }
                                });
                                containerView.startAnimation(secondHalfAnimation);
                            }
                        });
                        containerView.startAnimation(rotateAnimation);
                    }
                });
            } else {

                // First stage: no animation and a plain commit, and lastStage stays as it was.
                currentStage = targetStage;

                fragmentManager.beginTransaction()
                        .add(R.id.draderen_fragment_container, targetStage).commit();
                targetStage.setUserVisibleHint(true);
            }
        }
    }

    /**
     * System back never closes the activity here directly; each stage's onBack decides, and with
     * no stage yet, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (currentStage != null) {
            currentStage.onBack();
        }
    }

}
