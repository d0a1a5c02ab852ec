/*
 * Holds shared image-loading options, built once when the class loads.
 */
package com.ng.mp.define;

import com.ng.mp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Config {
	/** Image options for account heads: cached in memory and on disk, the logo while loading. */
	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_logo).showImageOnFail(R.drawable.ic_logo)
			.cacheInMemory(true).cacheOnDisk(true).build();
}
