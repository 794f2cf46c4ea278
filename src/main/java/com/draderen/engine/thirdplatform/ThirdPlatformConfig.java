package com.draderen.engine.thirdplatform;

import java.io.Serializable;
import java.util.Map;

/**
 * One enabled third platform of DraderenSDK.xml: the simple class name to load and its attributes.
 */
public class ThirdPlatformConfig implements Serializable {

	private String name;

	private Map<String, String> paramMap;

	public ThirdPlatformConfig(String name, Map<String, String> paramMap) {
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
