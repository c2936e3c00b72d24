/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): what the map
 * draws: a marker, a text or a line.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
