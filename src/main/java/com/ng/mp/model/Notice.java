/*
 * A read-only data object for one notice: its texts and its creation time.
 */
package com.ng.mp.model;

/** A system notice; ncreateTime is in milliseconds. */
public class Notice {
	private String ntitle;
	private String ncontent;
	private String nlinkUrl;
	private long ncreateTime;

	public String getNtitle() {
		return ntitle;
	}

	public String getNcontent() {
		return ncontent;
	}

	public String getNlinkUrl() {
		return nlinkUrl;
	}

	public long getNcreateTime() {
		return ncreateTime;
	}
}
