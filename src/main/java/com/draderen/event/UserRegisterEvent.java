package com.draderen.event;

/**
 * A new account was registered. It carries no data; the tracker reacts to the type alone.
 */
public final class UserRegisterEvent implements Event {

}
