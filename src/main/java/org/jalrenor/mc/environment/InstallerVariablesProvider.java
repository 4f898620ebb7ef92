/*
 * Finds the product home from jf.product.home. getHomePathOrFail tries the JVM property, then the
 * JF_PRODUCT_HOME environment variable; getVarPathOrFail asks the given properties instead and
 * returns the home's var subdirectory. Both throw IllegalStateException when nothing is found.
 */
package org.jalrenor.mc.environment;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * Resolves the product home path from JVM system properties or OS environment variables.
 */
@Slf4j
@UtilityClass
public final class InstallerVariablesProvider {

    private static final String HOME_PROPERTY_NAME = "jf.product.home";
    /**
     * The message names both forms, built with the same conversion EnvironmentProperties uses.
     */
    private static final String MISSION_HOME_VAR_ERROR_MESSAGE = String.format("Missing OS-level environment variable (%s) or JVM-level environment variable (-D%s)",
            EnvironmentProperties.toEnvVarName(HOME_PROPERTY_NAME), HOME_PROPERTY_NAME);

    public static Path getHomePathOrFail() {
        final String value = getHomePathPropertyValue();
        if (value == null) {
            throw new IllegalStateException(MISSION_HOME_VAR_ERROR_MESSAGE);
        }

        final Path mcHome = Paths.get(value);
        log.debug("Mission Control home: {}",  mcHome);
        return mcHome;
    }

    static Path getVarPathOrFail(Properties nodeProperties) {
        // Reads through the given properties, so whichever of its layers supplies the key decides
        // the home.
        final String value = nodeProperties.getValue(HOME_PROPERTY_NAME);
        if (value == null) {
            throw new IllegalStateException(MISSION_HOME_VAR_ERROR_MESSAGE);
        }

        final Path mcHome = Paths.get(value);
        log.debug("Mission Control home: {}",  mcHome);
        // Example: a home of /opt/app gives /opt/app/var.
        return mcHome.resolve("var");
    }

    private static String getHomePathPropertyValue() {
        // When both are set, the JVM property wins over the environment variable.
        String value = System.getProperty(HOME_PROPERTY_NAME);
        if (value != null) {
            log.debug("Using {} from JVM properties", HOME_PROPERTY_NAME);
            return value;
        }
        value = System.getenv(EnvironmentProperties.toEnvVarName(HOME_PROPERTY_NAME));
        // Logged even when the variable is absent and null is returned.
        log.debug("Using {} from OS env vars",  EnvironmentProperties.toEnvVarName(HOME_PROPERTY_NAME));
        return value;
    }

}
