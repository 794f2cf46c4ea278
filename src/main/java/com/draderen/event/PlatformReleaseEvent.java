package com.draderen.event;

/**
 * 平台释放事件
 */
public final class PlatformReleaseEvent implements Event {
	
	
}
