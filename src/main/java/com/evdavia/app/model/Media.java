/*
 * Wraps a file string that getURL returns unchanged.
 */
package com.evdavia.app.model;

public class Media {
	String file;

	public String getURL() {
		return file;
	}
}
