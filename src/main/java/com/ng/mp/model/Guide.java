/*
 * A read-only data object with getters only.
 */
package com.ng.mp.model;

/** A guide of the FAQ screen: its title and the page it links to. */
public class Guide {
	private String gtitle;
	private String glinkUrl;

	public String getGtitle() {
		return gtitle;
	}

	public String getGlinkUrl() {
		return glinkUrl;
	}
}
