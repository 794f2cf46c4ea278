/*
 * Loads trackers by reflection from the run config and fans every tracked event out to each of
 * them, in load order.
 */
package com.draderen.engine.track;

import com.draderen.engine.DraderenRunConfig;
import com.draderen.manager.TrackManager;
import com.draderen.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {
	private List<Tracker> trackerList;

	public TrackManagerImpl() {
		trackerList = new ArrayList<Tracker>();
	}

	@Override
	public void init(DraderenRunConfig config) {
		for (TrackerConfig trackerConfig : config.getTrackerList()) {
			initThirdPlatform(trackerConfig);
		}
	}

	@SuppressWarnings("unchecked")
	public void initThirdPlatform(TrackerConfig config) {
		try {
			// A config name X resolves to the class com.draderen.engine.track.XTracker, so Adjust
			// gives AdjustTracker; any failure, even one thrown inside the Map constructor, is
			// logged and rethrown, which stops init at that tracker.
			Class<Tracker> clazz = (Class<Tracker>) Class.forName("com.draderen.engine.track." + config.getName() + "Tracker");
			Constructor<Tracker> constructor = clazz.getDeclaredConstructor(Map.class);
			Tracker tracker = constructor.newInstance(config.getParamMap());
			trackerList.add(tracker);
		} catch (Exception e) {
			Debug.w(e);
			throw new RuntimeException("Cannot init this Tracker : " + config.getName());
		}
	}

	@Override
	public void trackEvent(TrackEvent event) {
		for (Tracker tracker : trackerList) {
			tracker.trackEvent(event);
		}
	}

	@Override
	public void release() {
	}
}
