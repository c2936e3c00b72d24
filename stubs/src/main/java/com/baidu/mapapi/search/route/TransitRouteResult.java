/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): a transit search's
 * result (the stand-in makes driving searches only).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
