/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): a driving search
 * answers on the main thread with one route straight from start to end; a point that is missing or
 * at 0 (as the app leaves out a point it lacks) gives RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		DrivingRouteResult result = new DrivingRouteResult();
		if (given(option.from) && given(option.to)) {
			// The SDK asks its route server for road routes; here one route holds just the two
			// ends, with no network call.
			result.routeLines.add(new DrivingRouteLine(Arrays.asList(option.from.location, option.to.location)));
			result.error = SearchResult.ERRORNO.NO_ERROR;
		}
		final OnGetRoutePlanResultListener target = listener;
		return handler.post(() -> target.onGetDrivingRouteResult(result));
	}

	/** Drops the listener and an answer not yet given. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static boolean given(PlanNode node) {
		LatLng p = node == null ? null : node.location;
		return p != null && p.latitude != 0 && p.longitude != 0;
	}
}
