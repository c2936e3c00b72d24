/*
 * Saves Serializable objects as private files in the app's internal storage using Java object
 * streams, and reads or deletes them by file name. Failure comes back as false or null instead of
 * an exception.
 */
package com.dornenor.plugin.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CacheUtils {
	private Context context ;

	public CacheUtils(Context context) {
		this.context=context;
	}

	/**
	 * Returns true only once the object is written and flushed. Any exception, such as a field
	 * that cannot be serialized, gives false. MODE_PRIVATE replaces any existing file with the
	 * same name.
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// These empty catches also absorb the NullPointerException raised when a stream was
			// never opened, so a failed open still ends with false.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	public boolean deleteObject(String file) {
		File data = context.getFileStreamPath(file);
		return data.delete();

	}

	/**
	 * Returns null when the file is absent or cannot be read or deserialized. An
	 * InvalidClassException, for example a stored class whose serialVersionUID no longer matches,
	 * also deletes the file so later reads return null at once.
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
}
