/*
 * Stand-in for Umeng update (an update service, not rebuilt): hears the outcome of a check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
