/*
 * Stores strings as UTF-8 files named by key under the app's cache folder, through one shared,
 * synchronized instance.
 */
package com.ixviren.util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Json 缓存：每个 key 一个文件，存放在 getCacheDir()/jsonCache 下
 */
public class JsonCache {

	private static JsonCache instance;
	private final File dir;

	private JsonCache(File dir) {
		this.dir = dir;
	}

	public static synchronized JsonCache get(Context context) {
		File dir = new File(context.getCacheDir(), "jsonCache");
		// The instance is replaced when the cache folder path differs, so it always points at the
		// caller's current cache dir.
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new JsonCache(dir);
		}
		return instance;
	}

	private File file(String key) {
		return new File(dir, key);
	}

	public String getAsString(String key) {
		File file = file(key);
		// A missing file and a read error both return null, so callers can't tell them apart.
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public void put(String key, String value) {
		// Makes the folder before every write so put works on a fresh cache dir; a failed write is
		// printed and dropped.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file(key))) {
			out.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		// Removes only the files; the folder itself stays.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
