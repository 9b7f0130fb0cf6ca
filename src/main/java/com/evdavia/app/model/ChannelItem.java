/*
 * Holds one EvdaviaDocument in a package-private field.
 */
package com.evdavia.app.model;

public class ChannelItem {
	EvdaviaDocument document;

}
