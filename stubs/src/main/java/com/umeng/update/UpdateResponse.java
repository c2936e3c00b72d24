/*
 * Stand-in for Umeng update (an update service, not rebuilt): the latest release the service
 * offers.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
	public String path;
}
