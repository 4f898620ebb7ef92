package org.jalrenor.mc.environment;

import java.io.File;
import java.util.Optional;
import java.util.Set;

/**
 * Provides all properties of a JFMC node, organized in layers.
 */
public interface NodeProperties extends Properties {

    /**
     * Returns the layer of the application which the values are derived from the system.yaml on JFMC setup
     *
     * @return the {@link Properties} comprising system.yaml.
     */
    Properties getConfigFileLayer();

    /**
     * Returns the layer of properties defined within the JVM.
     *
     * @return the built layer corresponding to the properties from within the JVM
     */
    Properties getSystemLayer();

    /**
     * Returns the layer of properties defined in the environment.
     *
     * @return the layer comprising environment properties (e.g. from OS).
     */
    Properties getEnvironmentLayer();

    /**
     * Returns the layer which provides values which are not supposed to be overridden
     *
     * @return the built layer corresponding to the build properties
     */
    Properties getBuildPropertiesLayer();

    /**
     * Returns the layer which provides a fallback for values which might be customized
     *
     * @return the {@link Properties} corresponding to the exposed defaults
     */
    Properties getExposedDefaultsLayer();

    /**
     * Returns the layer which provides a fallback for values which might not be altered by users
     *
     * @return the {@link Properties} corresponding to the internal defaults
     */
    Properties getInternalDefaultsLayer();

    /**
     * Returns the layer of properties which are not supposed to be available but have to be defined
     *
     * @return the {@link Properties} corresponding to the hidden defaults
     */
    Properties getHiddenDefaultsLayer();

    /**
     * Reloads the {@link NodeProperties} in order to take any update into account
     */
    void reload();

    /**
     * Returns a {@link Set} whose elements comprise the names of properties that are not deemed
     * hidden.
     *
     * @return the set of property names comprising non-hidden property names
     */
    Set<String> getExposedPropertyNames();

    /**
     * NodePropertiesChecker treats the system, environment and config-file layers as overrides of
     * the build and hidden layers.
     */
    void logProperties();

    Optional<String> getJoinKey();

    Optional<String> getMasterKey();

    File getMasterKeyFile();

    Optional<String> getEnvironmentalProperty(String property);
}
