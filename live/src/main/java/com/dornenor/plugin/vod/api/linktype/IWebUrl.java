/*
 * initFromWebUrl fills the object and returns whether it worked, after which the two parallel
 * lists are read.
 */
package com.dornenor.plugin.vod.api.linktype;

import java.io.Serializable;
import java.util.List;

/**
 * Playable links resolved from a web page's URL; entry i of both lists describes the same stream.
 */
public interface IWebUrl extends Serializable {
	boolean initFromWebUrl(String webUrl);

	List<String> getLinkList();

	List<String> getDefinitionList();
}
