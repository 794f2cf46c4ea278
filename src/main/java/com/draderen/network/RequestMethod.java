/*
 * String values for the two HTTP methods a Request can use.
 */
package com.draderen.network;

public interface RequestMethod {
	String GET = "GET";
	String POST = "POST";
}
