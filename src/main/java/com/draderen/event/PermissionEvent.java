/*
 * Immutable permission outcome using the same codes as AdditionalEvent (SUCCESS 0, USER_CANCEL 1,
 * FAILED 2) plus an extra string.
 */
package com.draderen.event;

public  final class PermissionEvent implements Event {

    public static final int SUCCESS = 0;

    public static final int USER_CANCEL = 1;

    public static final int FAILED = 2;

    private int result;

    private String string;

    public PermissionEvent(int result, String string){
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
