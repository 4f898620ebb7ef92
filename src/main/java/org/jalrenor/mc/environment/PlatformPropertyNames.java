/*
 * Holds one platform property key, which uses underscores rather than dotted segments.
 */
package org.jalrenor.mc.environment;

public interface PlatformPropertyNames {

    String HIDE_UNAUTHORIZED_RESOURCES = "hide_unauthorized_resources";
}
