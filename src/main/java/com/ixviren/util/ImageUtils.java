/*
 * Static helpers: two ways to get a file path from a picked Uri, one for file Uris and one for
 * MediaStore content Uris, and a thumbnail loader that shrinks the picture while decoding and then
 * crops it.
 */
package com.ixviren.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Image helpers for the pick-and-crop flows: turn a picked Uri into a file path and load a small
 * thumbnail of a saved picture.
 */
public class ImageUtils {

	/**
	 * A file:// Uri already holds the path. Other Uris return null, so the caller falls back to
	 * getAbsoluteImagePath.
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Reads the DATA column of a content:// Uri from the MediaStore. Returns "" when there is no
	 * such row.
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String path = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		// query can return null, and the cursor is closed after the single read so it isn't left
		// open.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the picture at filePath subsampled close to w x h, then crops it to exactly w x h.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the picture's size; no pixels are loaded yet.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// Doubles while half the size still covers w x h: a 4000x3000 photo for 200x200 stops at 8
		// and decodes 500x375, since 16 would give only 187 rows.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT frees the larger decoded bitmap, leaving only the w x h result.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
