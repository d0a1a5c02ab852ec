/*
 * A process-wide singleton, created with the first context, that names cache files by the md5 of
 * their URL. It reads and writes whole files in a data folder under the cache directory. It also
 * turns drawables into bitmaps and adds bitmaps to the media store.
 */
package com.ng.mp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The cache of downloaded data under the app's cache folder, and saving images to the gallery. */
public class FileUtils {
	private static FileUtils instance = null;
	private File cacheDir;

	private FileUtils(Context context) {
		cacheDir = new File(context.getCacheDir(), "data");
		cacheDir.mkdirs();
	}

	public static FileUtils getInstance(Context context) {
		// Once the instance exists, later contexts are ignored.
		if (instance == null)
			instance = new FileUtils(context);
		return instance;
	}

	/** The cache file's name for a URL. */
	public String getFileName(String url) {
		return Utils.md5(url);
	}

	public byte[] getBytes(String fileName) throws IOException {
		File file = new File(cacheDir, fileName);
		// A missing file yields null rather than an exception, so a cache miss is a null result.
		return file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	public void saveBytes(byte[] data, String fileName) throws IOException {
		// Recreates the folder in case the system cleared the cache since construction.
		cacheDir.mkdirs();
		Files.write(new File(cacheDir, fileName).toPath(), data);
	}

	public Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// A drawable without an intrinsic size reports -1, so each side is at least 1 pixel; a
		// color drawable gives a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** Adds the bitmap to the system gallery; returns its content URI, or null when it failed. */
	public String saveBitmap2System(Context context, Bitmap bitmap) {
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"qrcode_" + System.currentTimeMillis(), null);
	}
}
