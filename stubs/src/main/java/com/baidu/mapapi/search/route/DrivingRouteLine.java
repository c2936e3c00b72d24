/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): a driving route:
 * the points it passes.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Only points here; the SDK's route line also carries steps, distance and duration.
 */
public class DrivingRouteLine {
	private final List<LatLng> points;

	DrivingRouteLine(List<LatLng> points) {
		this.points = points;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
