/*
 * Store of ping-back events: set up with a context, then offered, polled, removed, cleared and
 * released.
 */
package com.draderen.engine.pingback;

import android.content.Context;

public interface PingBackEventCache {

	public void init(Context context);
	
	public void offerEvent(PingBackEvent event);
	
	public void removeEvent(PingBackEvent event);
	
	public PingBackEvent pollEvent();
	
	public void clearEvent();
	
	public void release();

}
