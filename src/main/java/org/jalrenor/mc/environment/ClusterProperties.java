/*
 * Contract for cluster-wide properties split into hidden, internal and exposed layers, which can
 * be reloaded and logged.
 */
package org.jalrenor.mc.environment;

public interface ClusterProperties extends Properties {

    Properties getHiddenPropertiesLayer();

    Properties getInternalPropertiesLayer();

    Properties getExposedPropertiesLayer();

    void reload();

    void logProperties();
}
