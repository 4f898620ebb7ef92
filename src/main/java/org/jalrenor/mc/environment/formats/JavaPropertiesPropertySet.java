/*
 * Wraps a java.util.Properties as a PropertySet with flat keys. A name such as "mc.database.url"
 * is matched as one literal string, with no nesting, and a missing key gives an empty Optional.
 */
package org.jalrenor.mc.environment.formats;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

class JavaPropertiesPropertySet implements PropertySet {
    /**
     * Initialised at declaration, so both constructors start from an empty table and only the
     * stream constructor fills it.
     */
    private Properties root = new Properties();

    public JavaPropertiesPropertySet(final InputStream inputStream) throws IOException {
        // Properties.load reads the stream as ISO 8859-1 and leaves it open for the caller to
        // close.
        root.load(inputStream);
    }

    public JavaPropertiesPropertySet() {
    }

    @Override
    public boolean isEmpty() {
        return root.isEmpty();
    }

    @Override
    public Optional<String> getProperty(final String name) {
        return Optional.ofNullable(root.getProperty(name));
    }

    @Override
    public Set<String> names() {
        return root.stringPropertyNames();
    }

}
