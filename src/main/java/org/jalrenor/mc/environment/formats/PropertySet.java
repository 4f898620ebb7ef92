/*
 * Read-only view of loaded properties: emptiness, lookup by name, and all names.
 */
package org.jalrenor.mc.environment.formats;

import java.util.Optional;
import java.util.Set;

public interface PropertySet {
    boolean isEmpty();

    Optional<String> getProperty(String name);

    Set<String> names();
}
