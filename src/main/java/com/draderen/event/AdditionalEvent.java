/*
 * Immutable event with a result code (SUCCESS, USER_CANCEL or FAILED) and a free-form string; the
 * constructor accepts any int.
 */
package com.draderen.event;

public final class AdditionalEvent implements Event {
	
	public static final int SUCCESS = 0;
	
	public static final int USER_CANCEL = 1;
	
	public static final int FAILED = 2;
	
	private int result;
	
	private String string;
	
	public AdditionalEvent(int result,String string){
		this.result = result;
		this.string = string;
	}
	
	public int getResult(){
		return result;
	}
	
	public String getAdditional(){
		return string;
	}
}
