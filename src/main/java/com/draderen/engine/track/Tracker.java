/*
 * Contract for one analytics backend; TrackManagerImpl calls trackEvent on each loaded
 * implementation.
 */
package com.draderen.engine.track;

import com.draderen.manager.TrackManager;
import com.draderen.utils.NotProguard;

public interface Tracker extends NotProguard {
	
	public  void trackEvent(TrackManager.TrackEvent event);
}
