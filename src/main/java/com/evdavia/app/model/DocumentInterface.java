/*
 * Contract for items that expose an id, a title and a URL.
 */
package com.evdavia.app.model;

public interface DocumentInterface {
	public long getId();

	public String getTitle();

	public String getURL();
}
