/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): shows a driving
 * route as a line; a click on a marker at one of its points is its own.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * addToMap here adds only the route's line; the Baidu overlay also draws start, end and step
 * markers.
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private DrivingRouteLine route;

	public DrivingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	public void addToMap() {
		map.addOverlay(new PolylineOptions().points(route.getPoints()));
	}

	/** Centres the map on the route at the largest zoom that shows all of it on a 256-pixel tile. */
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (LatLng p : route.getPoints()) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLon = Math.min(minLon, p.longitude);
			maxLon = Math.max(maxLon, p.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLon - minLon), 1e-5);
		float zoom = (float) Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2)));
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2)).zoom(zoom).build()));
	}

	@Override
	public boolean onMarkerClick(MarkerOptions marker) {
		for (LatLng p : route.getPoints()) {
			if (p.latitude == marker.getPosition().latitude && p.longitude == marker.getPosition().longitude) {
				return true;
			}
		}
		return false;
	}
}
