/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): a driving search's
 * result: its routes when found.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
	final List<DrivingRouteLine> routeLines = new ArrayList<>();

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
