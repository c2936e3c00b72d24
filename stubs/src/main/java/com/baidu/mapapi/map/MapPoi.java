/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): a point of
 * interest on the map; the stand-in map shows none, so none is ever clicked.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
