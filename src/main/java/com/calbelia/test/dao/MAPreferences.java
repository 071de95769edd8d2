/*
 * Declares an empty class with no fields or methods.
 */
package com.calbelia.test.dao;

public class MAPreferences {
}
