/*
 * Stand-in for Umeng share (a share service, not rebuilt): a platform as the share board shows it.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
