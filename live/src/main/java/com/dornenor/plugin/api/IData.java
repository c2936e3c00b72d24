package com.dornenor.plugin.api;

import java.io.Serializable;

/**
 * Data passed between the host and a plugin.
 */
public interface IData extends Serializable {
}
