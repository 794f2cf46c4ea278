/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.draderen.test;

public class DraderenInstanceSaveToLocal {
}
