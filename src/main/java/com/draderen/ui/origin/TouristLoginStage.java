/*
 * Shows a guest sign-in screen that pre-fills the latest account from the DBHelper store, lets the
 * user pick or delete saved accounts in a popup list, and logs in with the password stored for the
 * chosen name. onCreateView wires the buttons, then fills the name field, the third-party icon row
 * and the drop-down arrow, all from dbHelper. The popup (popView), the name field and dbUsertype
 * are shared by the stage and the rows built by DropDownAdapter, which rebuild or dismiss the
 * popup as rows are picked or deleted. A successful LoginRequest reports the result to
 * DraderenController, saves the account and exits the stage.
 */
package com.draderen.ui.origin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;
import com.draderen.engine.thirdplatform.ThirdPlatform;
import com.draderen.network.LoginRequest;
import com.draderen.utils.DBHelper;
import com.draderen.utils.Debug;
import com.draderen.utils.OnMultiClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TouristLoginStage extends Stage {
    private static final String TAG = "TouristLoginStage";

    private static final String TOURIST_LOGIN_STAGE_NAME = "TouristLoginStage";
    /**
     * Key passed to sendLastTimeLoginKey after a successful login from this stage; being
     * protected, it is also visible to the package and to subclasses.
     */
    protected static final String GUEST_LOGIN = "GUEST_LOGIN";

    private TouristLoginStage touristLoginStage;

    /**
     * Password read from the database for the typed name at login time; the user never types a
     * password on this screen.
     */
    private String mPassword;



    private ImageView mUserlogo;
    private Button mLoginButton;
    private ImageView mDropDown;
    private DropDownAdapter dropDownAdapter;


    private EditText mUserName;
    private PopupWindow popView;

    protected Drawable userLogo;
    private DBHelper dbHelper;
    /**
     * Type of the most recently looked-up account; initLoginUserName, every adapter getView call
     * and every row tap overwrite it, so it only reflects the last query.
     */
    private String dbUsertype;


    private Stage lastStage;

    @Override
    public Stage getLastStage() {
        return lastStage;
    }

    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLastStage(touristLoginStage);
        View view = inflater.inflate(R.layout.draderen_fragment_tourist_login, null);

        // save last stage
        DraderenController.getInstance().saveLastStageKey(TOURIST_LOGIN_STAGE_NAME);

        ImageView draderenLogin = (ImageView) view.findViewById(R.id.touristlogin_draderen_login);

        draderenLogin.setImageResource(R.drawable.draderen_icon_red);
        // The logo leaves guest sign-in for the activity's full login flow through toLogin().
        draderenLogin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((OriginalLoginActivity) getActivity()).toLogin();
            }

        });

        view.findViewById(R.id.tourist_return_btn).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onBack();
            }
        });

        // dbHelper has to be set here, before the init calls below, because all three of them
        // query it.
        dbHelper = DraderenController.getInstance().getDBHelper();

        mUserName = (EditText) view.findViewById(R.id.touris_login_username_edittext);
        mLoginButton = (Button) view.findViewById(R.id.draderen_fragment_tourist_login);
        // This view serves as the drop-down toggle: its click handler calls onDropDown.
        mDropDown = (ImageView) view.findViewById(R.id.tourist_login_username_clear);

        mUserlogo = (ImageView) view.findViewById(R.id.login_userlogo);

        mLoginButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                touristLoginClick();
            }
        });

        mDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDropDown();
            }
        });

        // The name field is filled first, so initPopView can later leave the pre-filled name out
        // of the popup list.
        initLoginUserName();
        initThirdPlatformLayout(view);
        initFropDown();
        return view;
    }

    /**
     * Shows the arrow only when two or more names are stored: one name gives INVISIBLE and two
     * give VISIBLE. INVISIBLE keeps the arrow's layout space, unlike GONE.
     */
    private void initFropDown() {
        String[] name = dbHelper.queryAllUserName();

        mDropDown.setVisibility(name.length > 1 ? ImageView.VISIBLE : ImageView.INVISIBLE);
    }

    /**
     * Pre-fills the latest login account and sets the user logo from its stored type. When no
     * account is stored the type is still queried, but the logo is left as the layout sets it.
     */
    private void initLoginUserName() {
        String lastLoginAccount = dbHelper.queryLastestLoginAccount();
        mUserName.setText(lastLoginAccount);
        dbUsertype = dbHelper.queryUserTypeByName(lastLoginAccount);
        if (!TextUtils.isEmpty(lastLoginAccount)) {
            typeConversion(dbUsertype);
        }

    }

    /**
     * 下拉按钮事件
     */
    @Override
    public void onDropDown() {
        // The dismiss listener nulls popView, so a non-null popup here is normally the one on
        // screen. When no popup exists, it is built fresh from the database with the current name
        // excluded.
        if (popView != null) {
            if (!popView.isShowing()) {
                popView.showAsDropDown(mUserName);
            } else {
                popView.dismiss();
            }
        } else {
            if (dbHelper.queryAllUserName().length > 0) {
                initPopView(dbHelper.queryAllUserName());
                // A newly built PopupWindow is not yet showing, so this branch shows it under the
                // name field.
                if (!popView.isShowing()) {
                    popView.showAsDropDown(mUserName);
                } else {
                    popView.dismiss();
                }

            } else {
                // With no saved accounts, a toast is shown instead of an empty list.
                Toast.makeText(getActivity(), R.string.draderen_login_clear_tip, Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Builds the rows from the names queried here and skips the one currently in the name field.
     * For example, stored names a, b and c with b typed give rows a and c.
     */
    private void initPopView(String[] nameList) {
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        String[] names = dbHelper.queryAllUserName();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (!names[i].equals(mUserName.getText().toString())) {
                map.put("name", names[i]);
                data.add(map);
            }
        }
        dropDownAdapter = new DropDownAdapter(getActivity(), data, R.layout.draderen_fragment_pulldown, new String[]{"name",
                "drawable"}, new int[]{R.id.dropdown_textview, R.id.dropdown_delete});
        ListView listView = new ListView(getActivity());
        listView.setAdapter(dropDownAdapter);

        // The popup has the same width as the name field so the list lines up under it, and the
        // final true makes the popup focusable so it receives input while shown.
        popView = new PopupWindow(listView, mUserName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置可以获得焦点
        popView.setFocusable(true);
        // 设置下拉框消失的点击事件
        popView.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it, as
        // setOutsideTouchable intends.
        popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));

        // Clearing popView on every dismiss makes onDropDown and the row handlers build a new
        // popup next time, so the list follows the current name and any deletions.
        popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popView = null;
            }
        });

    }


    /**
     * Only names that have a stored password can log in. An empty result, as for a name typed by
     * hand that was never saved, just logs a warning and sends no request.
     */
    private void touristLoginClick() {
        final String userName = mUserName.getText().toString();

        mPassword = dbHelper.queryPasswordByName(userName);
        if (TextUtils.isEmpty(mPassword)) {
            Debug.w(TAG, "游客密码为空");
            return;
        }
        // The anonymous subclass supplies the success and failure callbacks, and connect() starts
        // the request.
        new LoginRequest(userName, mPassword) {

            @Override
            protected void onLoginSuccess(final String username, final String password, final String userId,
                    final String displayName, final String loginToken, final String userType, String extraInfo) {
                // On success the controller is told about the login, the last-login key is set to
                // GUEST_LOGIN, and the user id and token go to the guest-upgrade notification
                // before the account is saved.
                DraderenController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType,
                        extraInfo);
                DraderenController.getInstance().sendLastTimeLoginKey(GUEST_LOGIN);
                DraderenController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);

                DraderenController.getInstance().sendMarkToSP(false);
                // The database write is posted to the main thread and stamped with the current
                // time in milliseconds.
                DraderenController.getInstance().post2MainThread(new Runnable() {

                    @Override
                    public void run() {
                        long curtime = System.currentTimeMillis();
                        dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, curtime,
                                1);
                    }
                });

                // Exits with false after a successful login; onBack exits with true.
                requestExit(false);
            }

            @Override
            protected void onLoginFailed(final int code, String message) {
                // Code -104 switches to the full login flow after 500 ms, and only if the stage is
                // still attached to an activity then. Every failure also shows the message at
                // once.
                DraderenController.getInstance().post2MainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (code == -104) {
                            if (getActivity() != null) {

                                ((OriginalLoginActivity) getActivity()).toLogin();
                            }
                        }
                    }
                }, 500);

                showErrorMessage(message);
            }
        }.connect();

    }


    /**
     * 类型折算
     */
    private void typeConversion(String type) {
        // Type "movga" gets the draderen_icon_s background and any other type gets guest_icon.
        // type must be non-null because equals is called on it.
        if (type.equals("movga")) {
            mUserlogo.setBackgroundResource(R.drawable.draderen_icon_s);
        } else {
            mUserlogo.setBackgroundResource(R.drawable.guest_icon);
        }

    }

    @Override
    public void onStop() {
        // 关闭数据库
        super.onStop();
        dbHelper.cleanup();
    }


    /**
     * Adds a square icon for each enabled third-party platform, sized by draderen_layout_value_40.
     * Each icon opens the reminding stage for that platform. With no enabled platforms, the row
     * and its divider are hidden.
     */
    private void initThirdPlatformLayout(View view) {

        // Init將第三方平台的图标显示在login view
        ThirdPlatform thirdPlatform;
        thirdPlatform = DraderenController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
        final List<String> tpNames = DraderenController.getInstance().getThirdPlatformManager()
                .getEnabledThirdPlatformNames();
        final LinearLayout tpLayout = (LinearLayout) view.findViewById(R.id.touristlogin_tplogin_layout);

        if (tpNames.size() == 0) {
            tpLayout.setVisibility(View.GONE);
            view.findViewById(R.id.touristlogin_tplogin_divider).setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < tpNames.size(); i++) {
            final String tpName = tpNames.get(i);
            thirdPlatform = DraderenController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
            ImageView img = new ImageView(view.getContext());
            img.setImageResource(thirdPlatform.getIconResource());

            int height = (int) view.getContext().getResources()
                    .getDimension(R.dimen.draderen_layout_value_40);
            LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(height, height);
            // Only icons after the first get the left margin, so there is no leading gap. For
            // example, three icons get margins 0, m and m.
            if (i > 0) {
                lpm.leftMargin = (int) view.getContext().getResources()
                        .getDimension(R.dimen.draderen_layout_value_12);
            }
            img.setLayoutParams(lpm);
            img.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    Bundle bundle = new Bundle();
                    // The platform name goes under "tpName", the key SwichtRemindingStage reads.
                    bundle.putString("tpName", tpName);
                    ((OriginalLoginActivity) getActivity()).toSwichtRemindingStage(bundle);
                }
            });
            // A platform whose isSupportGoogle() is false is added unless it is named GoogleGame
            // (case ignored). A platform that returns true is always added.
            if (thirdPlatform != null && !thirdPlatform.isSupportGoogle()) {
                if (!tpName.equalsIgnoreCase("GoogleGame")) {
                    tpLayout.addView(img);
                }
            } else {
                tpLayout.addView(img);
            }
        }

    }

    @Override
    protected void onBack() {
        // The base back handling runs first, then the stage exits with true.
        super.onBack();
        requestExit(true);
    }

    /**
     * Adapter for the saved-accounts popup. getView builds every row itself from the map's "name"
     * entry instead of using SimpleAdapter's own binding.
     */
    class DropDownAdapter extends SimpleAdapter {
        private List<HashMap<String, Object>> data;

        public DropDownAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
            // Keeps its own reference to the list so that getCount and getView read the same
            // entries.
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view;
            // Recycled rows reuse the ViewHolder stored in their tag instead of looking up the
            // child views again.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.draderen_fragment_pulldown, null);
                holder.btn = (ImageButton) view.findViewById(R.id.dropdown_delete);
                holder.tv = (TextView) view.findViewById(R.id.dropdown_textview);
                holder.iv = (ImageView) view.findViewById(R.id.dropdown_userlogo);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Each bind queries the row's account type, which also overwrites the stage-wide
            // dbUsertype.
            dbUsertype = dbHelper.queryUserTypeByName(data.get(position).get("name").toString());


            // Only rows of type "draderen" show the delete button; other rows cannot be removed
            // here.
            if (dbUsertype.equals("draderen")) {
                holder.iv.setBackgroundResource(R.drawable.draderen_icon_s);
                holder.btn.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setBackgroundResource(R.drawable.guest_icon);
                holder.btn.setVisibility(View.GONE);
            }

            holder.tv.setText(data.get(position).get("name").toString());
            view.setSelected(false);
            // Touching the name selects that account: it fills the field, updates the logo and
            // closes the popup. Returning true consumes the touch.
            holder.tv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mUserName.setText(data.get(position).get("name").toString());
                    dbUsertype = dbHelper.queryUserTypeByName(data.get(position)
                            .get("name").toString());
                    typeConversion(dbUsertype);
                    if (popView != null) {
                        popView.dismiss();
                    }
                    return true;
                }
            });

            // Delete removes the row's name from the database and dismisses the popup, which nulls
            // popView through the listener. The popup is then rebuilt and reshown from the
            // remaining names, or left closed when none remain.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dbHelper.queryAllUserName().length > 0) {
                        dbHelper.deleteName(data.get(position).get("name").toString());
                        popView.dismiss();
                    }
                    String[] name = dbHelper.queryAllUserName();
                    if (name.length > 0) {
                        initPopView(name);
                        popView.showAsDropDown(mUserName);
                    } else if (popView != null) {
                        popView.dismiss();
                        popView = null;
                    }

                }
            });

            // A tap elsewhere on the row makes the same selection as touching the name.
            view.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    mUserName.setText(data.get(position).get("name").toString());
                    dbUsertype = dbHelper.queryUserTypeByName(data.get(position)
                            .get("name").toString());
                    typeConversion(dbUsertype);
                    popView.dismiss();

                }
            });


            return view;
        }

    }

    /**
     * Holds a row's delete button, name text and type icon; it is stored as the row view's tag.
     */
    class ViewHolder {
        private ImageButton btn;
        private TextView tv;
        private ImageView iv;
    }

}
