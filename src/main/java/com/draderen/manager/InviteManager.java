package com.draderen.manager;

import android.app.Activity;

import com.draderen.event.handler.InviteHandler;
import com.draderen.utils.NotProguard;

import java.util.List;

/**
 * Invites through a third platform. requestInvite registers the handler (if not null), which then
 * receives the InviteEvent.
 */
public interface InviteManager extends NotProguard {

	/**
	 * 邀请好友
	 */
	void requestInvite(Activity activity, String platformName, InviteRequest inviteRequest, InviteHandler callback);

	/**
	 * 所有启用的邀请平台
	 */
	List<String> getEnabledPlatformNames();

	/**
	 * 平台是否启用
	 */
	boolean isPlatformEnabled(String platformName);

	/**
	 * The invite: its title (caption), its text (message) and the game's target link.
	 */
	public static class InviteRequest {
		private String caption;
		private String message;
		private String targetLink;

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setTargetLink(String targetLink) {
			this.targetLink = targetLink;
		}

		public String getCaption() {
			return caption;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * The request being sent, kept by InviteManagerImpl.
		 */
		public static class Holder {
			public static InviteRequest sRequest;
		}
	}
}
