package io.aldalio.live.tools;

import android.util.Log;

public final class Tools {
	public static double toDouble(Object vaule, double defaultVaule) {
		double returnValue = defaultVaule;
		try {
			Log.d("in init", "in init" + vaule);
			if (vaule != null) {
				returnValue = Double.parseDouble(vaule.toString());
			}
		} catch (Exception e) {
		}

		return returnValue;

	}

	public static int toInt(Object vaule, int defaultVaule) {
		int returnValue = defaultVaule;
		try {
			Log.d("in init", "in init" + vaule);
			if (vaule != null) {
				returnValue = Integer.parseInt(vaule.toString());
			}
		} catch (Exception e) {
		}

		return returnValue;

	}
}
