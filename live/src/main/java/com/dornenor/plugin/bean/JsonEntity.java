/*
 * Serializable record for one plugin entry. Only md5 and savePath have setters; the other private
 * fields have no setter or constructor, so they are set only by reflection or deserialization.
 */
package com.dornenor.plugin.bean;

import java.io.Serializable;

/**
 * One plugin of the plugin list: its file name, md5, download URLs and entrance class; savePath is
 * where the downloaded file is kept.
 */
public class JsonEntity implements Serializable {
	/**
	 * An explicit value keeps earlier serialized entries readable after the class is recompiled,
	 * as long as its fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String md5;
	private String downurl;
	private String downurl2;
	private String entrance;
	private String savePath;

	public String getName() {
		return name;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDownurl() {
		return downurl;
	}

	public String getDownurl2() {
		return downurl2;
	}

	public String getEntrance() {
		return entrance;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	@Override
	public String toString() {
		// Meant for logs; it leaves out downurl2 and entrance.
		return name + " md5=" + md5 + " downurl=" + downurl + " savePath=" + savePath;
	}
}
