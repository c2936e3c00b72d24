/*
 * Stand-in for the DCloud 5+ runtime's base class of a native feature (a host program, not
 * served). The runtime creates a feature by the class name that assets/data/dcloud_properties.xml
 * gives it and calls its public methods as method(IWebview, JSONArray).
 */
package io.dcloud.DHInterface;

public class StandardFeature {
}
