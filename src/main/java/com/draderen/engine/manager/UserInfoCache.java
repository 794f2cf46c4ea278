package com.draderen.engine.manager;

/**
 * @Description: 用户信息的缓存
 */
public interface UserInfoCache extends Manager{
    /**
     * 获取该游客的用户名
     * @return 用户名
     */
    public String getUsername();

    /**
     * 获取该游客登录使用的密码。
     * @return 密码
     */
    public String getPassword();

    /**
     * 获取该游客的邮箱
     * @return 邮箱
     */
    public String getEmail();


    /**
     * 保存登录信息
     * @param userId 用户id
     * @param displayName 显示名
     * @param loginToken 用于登录的token
     */
    public void saveLoginInfo(String userId, String displayName, String loginToken);

    /**
     * 获取当前用户id。如果尚未登录，返回null.
     * @return 用户id
     */
    public String getUserId();

    /**
     * 获取当前用户的显示名, saved by saveLoginInfo.
     * @return 显示名
     */
    public String getDisplayName();

    /**
     * 获取当前登录使用的token。如果尚未登录，返回null。
     * @return 登录使用的token
     */
    public String getLoginToken();

    /**
     * 保存是否同意隐私声明
     */
    public void setAgreePrivace();

    /**
     * 获取是否同意隐私声明的结果
     */
    public Boolean getIsAgreePrivace();

    /**
     * 是否支持google登录
     */
    public void saveIsSuportGoogle(Boolean isSupport);

    /**
     * 获取是否支持google登录的结果
     */
    public Boolean getIsSuportGoogle();

    /**
     * 返回用户的user_type
     */
    public String getUsertype();

    /**
     * 保存用户的user_type
     */
    public void saveUsertype(String user_type);

    /**
     * 保存用户的username
     */
    public void saveUsername(String username);

    /**
     * 保存标记来源
     */
    public void saveMark(Boolean mark);
    /**
     * Returns the flag stored by saveMark. The return type is boxed, so a caller that unboxes the
     * result fails if an implementation returns null.
     */
    public Boolean getMark();


    /**
     *  保存用户的密码
     * @param pwd
     */
    public void savePassword(String pwd);


    /**
     *   保存游客升级的邮箱或者movga用户的邮箱
     *   @param email
     */
    public void saveEmail(String email);



    /**
     * 用于记录最后一次（用于切换用户）登录的时间，内部逻辑用。
     * @param time long时间复合的String类型。
     */
    public void saveLastTimeLogin(String time);

    /**
     * 获取最后一次登录的时间，内部逻辑用。
     * @return 最后保存的登录时间，如果没保存返回null.
     */
    public String getLastTimeLogin();

    /**
     * 保存最近使用的登录阶段。
     * @param stage 最近使用的登录阶段。
     */
    public void saveLastStage(String stage);

    /**
     * 获取最近使用的登录阶段。
     * @return 最近使用的登录阶段。没保存返回null
     */
    public String getLastStage();


    /**
     * 游客升级等原因更新用户信息.
     * @param userId 用户id
     * @param loginToken 登录的token
     */
    public  void saveTouristUpgade(String userId, String loginToken);

    /**
     * 获取游客id
     */
    public String getTouristUserId();

    /**
     * 获取游客token
     */
    public String getTouristLoginToken();

    /**
     *  用户是否结束闪屏页面
     */
    public void saveClickNoneLogin(Boolean isClick);
    /**
     * Returns the flag stored by saveClickNoneLogin. It is also boxed, so unboxing needs the same
     * care with null as getMark.
     */
    public Boolean getClickNoneLogin();

    /**
     * 数据库是否保存过
     */
    public boolean checkSaved();
    /**
     * Sets the flag that checkSaved reads back, recording whether the database has already been
     * written.
     */
    public void updateSaved(boolean isSaved);
}
