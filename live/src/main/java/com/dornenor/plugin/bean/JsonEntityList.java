/*
 * Serializable holder for a list of JsonEntity objects; the accessors get and set the single data
 * field directly.
 */
package com.dornenor.plugin.bean;

import java.io.Serializable;
import java.util.List;

public class JsonEntityList implements Serializable{
	private static final long serialVersionUID = -6164439268834833921L;

	private List<JsonEntity> data;

	public List<JsonEntity> getJsonEntities() {
		return data;
	}

	public void setJsonEntities(List<JsonEntity> jsonEntities) {
		this.data = jsonEntities;
	}
}
