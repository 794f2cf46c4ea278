/*
 * Declares a tracking service that is both a Manager and a Tracker, with TrackEvent, a mutable
 * event holder whose setters return the same instance for chaining. The string constants supply
 * event names and parameter keys; as interface fields they are implicitly public static final.
 */
package com.draderen.manager;

import com.draderen.engine.manager.Manager;
import com.draderen.engine.track.Tracker;
import com.draderen.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

public interface TrackManager extends Manager, Tracker, NotProguard {

	/**
	 * Implicitly public and static as an interface member; revenue defaults to 0.0, and name and
	 * tag stay null until set.
	 */
	final class TrackEvent{
	    private String eventName, eventTag;
	    private double revenue;
	    
	    /**
	     * Never null: it starts as an empty HashMap and setExtraParamMap ignores null.
	     */
	    private Map<String, String> extraParams = new HashMap<String,String>();
	    
	    public Map<String, String> getExtraParamMap() {
			return extraParams;
		}
	    
		/**
		 * Keeps the caller's map by reference, so later puts through setExtraParams also change
		 * the caller's map.
		 */
		public void setExtraParamMap(Map<String, String> extraParamMap) {
			if(extraParamMap != null)
				this.extraParams = extraParamMap;
		}
		
		public TrackEvent() {
			
		}
		
		public TrackEvent(String eventName) {
			this();
			this.eventName = eventName;
		}
	    
		public TrackEvent setEventName(String name) {
	    	this.eventName = name;
	    	return this;
	    }
	    
	    public TrackEvent setEventTag(String tag){
	    	this.eventTag = tag;
	    	return this;
	    }
	    
	    public TrackEvent setRevenue(double revenue){
	    	this.revenue = revenue;
	    	return this;
	    }
	    
	    public TrackEvent setExtraParams(String key, String value){
	    	this.extraParams.put(key, value);
	    	return this;
	    }
	    
	    public String getEventName(){
	    	return eventName;
	    }
	    
	    public String getEventTag(){
	    	return eventTag;
	    }
	    
	    public double getRevenue(){
	    	return revenue;
	    }
	    
	    public String getExtraParam(String key){
	    	return extraParams.get(key);
	    }
	    
	    /**
	     * Returns the same live map as getExtraParamMap, not a copy.
	     */
	    public Map<String, String> getExtraParams(){
	    	return this.extraParams;
	    }
	}
	
    /**
     * Values mix cases, e.g. USER_LEVEL_TEN is "user_level_ten" but USER_LEVEL_SEVEN is
     * "USER_LEVEL_SEVEN", so match on the value, not the name.
     */
    String OPEN = "OPEN", REGISTER = "REGISTER", LOGIN_TP = "LOGIN_TP", LOGIN = "LOGIN", COMPLETED_TUTORIAL ="COMPLETED_TUTORIAL",
    		ACHIEVED_LEVEL_EIGHTY = "ACHIEVED_LEVEL_EIGHTY", USER_LEVEL_TEN = "user_level_ten",COMPLETED_STORY_TAG = "completed_story_tag",
    	USER_LEVEL_SEVEN = "USER_LEVEL_SEVEN", USER_LEVEL_ELEVEN = "USER_LEVEL_ELEVEN", USER_LEVEL_FIFTEEN = "user_level_fifteen", CANCLE_ORDER = "CANCLE_ORDER", CREATE_ORDER = "CREATE_ORDER", FINISH_ORDER = "FINISH_ORDER", VERIFIED_ORDER = "VERIFIED_ORDER",
	    USER_LEVEL_TAG = "user_level_tag", USER_GROUP_MISSION_TIMES_TAG = "user_group_mission_times_tag", USER_FIRST_GROUP_MISSION_TAG = "user_first_group_mission_tag",
	    COMMAND_LEVEL_EIGHT = "COMMAND_LEVEL_EIGHT",FIRST_PURCHASE_TIME = "FIRST_PURCHASE_TIME",FIRST_PURCHASE_USERINFO = "FIRST_PURCHASE_USERINFO";

	/**
	 * Field names can differ from values: current holds "currency" and teamCount holds "count".
	 */
	String current = "currency", power = "power", epidemicState ="epidemicState",
			petriDishLevel ="petriDishLevel",legion_state ="legion_state",
			command_level ="command_level",isPaid ="isPaid";

	String teamCount = "count", user_level = "user_level",
	achieved_level="achieved_level", time="time";


	String amount_money="amount_money";

}
