/*
 * Request parameter base with two boolean flags, isSaveData and isForce, which stay false until
 * set. Param extends it with two int fields.
 */
package com.dornenor.plugin.vod.api;

import com.dornenor.plugin.api.IData;

public class BaseParam implements IData {

	private static final long serialVersionUID = 9072752915970786095L;
	
	private boolean isSaveData;
	private boolean isForce;
	public boolean isSaveData() {
		return isSaveData;
	}
	public void setSaveData(boolean isSaveData) {
		this.isSaveData = isSaveData;
	}
	public boolean isForce() {
		return isForce;
	}
	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}
}
