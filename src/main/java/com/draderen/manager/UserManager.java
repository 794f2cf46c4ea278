package com.draderen.manager;

import android.app.Activity;

import com.draderen.entity.User;
import com.draderen.event.handler.BindEmailHandler;
import com.draderen.event.handler.PreLoginHandler;
import com.draderen.event.handler.SwitchUserHandler;
import com.draderen.event.handler.ThiredPlatFormHandler;
import com.draderen.event.handler.UserLoginHandler;
import com.draderen.event.handler.UserLogoutHandler;
import com.draderen.event.handler.UserUpgradeHandler;
import com.draderen.utils.NotProguard;

/**
 * Account requests. Each request registers its handler (if not null), which then receives the
 * result event.
 */
public interface UserManager extends NotProguard {

	/**
	 * 绑定游戏角色信息
	 */
	void bindGameUserInfo(GameUserInfo gameUserInfo);

	/**
	 * 当前登录的用户, 未登录返回null
	 */
	User getActiveUser();

	/**
	 * 是否自动登录
	 */
	void enableAutoLogin(boolean enabled);

	/**
	 * 登出
	 */
	void requestLogout(UserLogoutHandler logoutHandler);

	/**
	 * 切换用户
	 */
	void requestSwitchUser(Activity context, SwitchUserHandler switchUserHandler, boolean isLoginStage);

	/**
	 * 游客升级
	 */
	void requestUpgrade(Activity context, UserUpgradeHandler upgradeHandler);

	/**
	 * 快速登录
	 */
	void requestFast(Activity context, UserLoginHandler loginHandler);

	/**
	 * 第三方平台好友列表
	 */
	void getPlatFormFriendList(Activity context, String type, int page, int page_size,
			ThiredPlatFormHandler thiredPlatFormHandler);

	/**
	 * 预登录
	 */
	void preLogin(Activity context, String userType, String data, PreLoginHandler preLoginHandler);

	/**
	 * 绑定邮箱
	 */
	void bindEmail(Activity context, BindEmailHandler bindEmailHandler);

	/**
	 * The game's server, role name and role id, sent to the server for the active user.
	 */
	public static class GameUserInfo {
		private String serverId;
		private String username;
		private String userId;

		public GameUserInfo setServerId(String serverId) {
			this.serverId = serverId;
			return this;
		}

		public GameUserInfo setUsername(String username) {
			this.username = username;
			return this;
		}

		public GameUserInfo setUserId(String userId) {
			this.userId = userId;
			return this;
		}

		public String getServerId() {
			return serverId;
		}

		public String getUsername() {
			return username;
		}

		public String getUserId() {
			return userId;
		}
	}
}
