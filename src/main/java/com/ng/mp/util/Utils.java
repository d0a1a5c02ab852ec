/*
 * Small stateless helpers: md5 hex strings, decoding bytes to a bitmap, converting dp to pixels
 * and formatting dates.
 */
package com.ng.mp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** Lower-case hex md5 of the string's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// Masking gives 0 to 255, so each byte becomes two hex digits; for example, byte -1
			// becomes ff.
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Bitmap Bytes2Bitmap(byte[] data) {
		// Null or empty data gives null without calling the decoder.
		if (data == null || data.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 3 dp at density 1.5 gives 4.5 + 0.5 = 5, and -3 dp gives
		// -4.5 - 0.5 = -5.
		return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
	}

	/** A time in milliseconds as yyyy-MM-dd HH:mm. */
	public static String convertToDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
