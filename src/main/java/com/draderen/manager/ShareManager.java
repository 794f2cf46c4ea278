package com.draderen.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.draderen.event.handler.ThiredPlatFormHandler;
import com.draderen.utils.NotProguard;

import java.util.List;

/**
 * Sharing through a third platform. requestShare registers the handler (if not null), which then
 * receives the ThiredPlatFormEvent.
 */
public interface ShareManager extends NotProguard {

	/**
	 * 分享
	 */
	void requestShare(Activity activity, String platformName, ShareRequest shareRequest, ThiredPlatFormHandler handler);

	/**
	 * 所有启用的分享平台
	 */
	List<String> getEnabledPlatformNames();

	/**
	 * 平台是否启用
	 */
	boolean isPlatformEnabled(String platformName);

	/**
	 * What to share. Setters return this so calls can be chained.
	 */
	public static class ShareRequest {
		private String appName;
		private String caption;
		private String data;
		private String message;
		private String description;
		private String pictureLink;
		private Bitmap pictureSource;
		private String targetLink;

		public ShareRequest setAppName(String appName) {
			this.appName = appName;
			return this;
		}

		public ShareRequest setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public ShareRequest setData(String data) {
			this.data = data;
			return this;
		}

		public ShareRequest setMessage(String message) {
			this.message = message;
			return this;
		}

		public ShareRequest setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareRequest setPictureLink(String pictureLink) {
			this.pictureLink = pictureLink;
			return this;
		}

		public ShareRequest setTargetLink(String targetLink) {
			this.targetLink = targetLink;
			return this;
		}

		public String getAppName() {
			return appName;
		}

		public String getCaption() {
			return caption;
		}

		public String getMessage() {
			return message;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * The picture to show in the share screen; nothing sets it, so it is null.
		 */
		public Bitmap getPictureSource() {
			return pictureSource;
		}

		public String getTargetLink() {
			return targetLink;
		}

		/**
		 * The request handed from ShareManagerImpl to ShareActivity.
		 */
		public static class Holder {
			public static ShareRequest sRequest;
		}
	}
}
