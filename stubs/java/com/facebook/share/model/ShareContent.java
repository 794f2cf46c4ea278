// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: what a share posts.
package com.facebook.share.model;

public abstract class ShareContent {
}
