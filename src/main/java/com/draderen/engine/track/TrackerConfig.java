package com.draderen.engine.track;

import java.io.Serializable;
import java.util.Map;

/**
 * One enabled tracker of DraderenSDK.xml: its name (the class loaded is name + "Tracker") and its
 * attributes.
 */
public class TrackerConfig implements Serializable {

	private String name;

	private Map<String, String> paramMap;

	public TrackerConfig(String name, Map<String, String> paramMap) {
		this.name = name;
		this.paramMap = paramMap;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}
}
