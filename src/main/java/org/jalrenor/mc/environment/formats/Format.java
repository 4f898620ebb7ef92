/*
 * Contract for property file formats. The factories yaml() and properties() return new readers
 * that build a PropertySet from a stream or an empty one.
 */
package org.jalrenor.mc.environment.formats;

import java.io.IOException;
import java.io.InputStream;

public interface Format {
    static Format yaml() {
        return new YamlFormat();
    }

    static Format properties() {
        return new JavaPropertiesFormat();
    }

    PropertySet createEmpty();

    PropertySet load(InputStream inputStream) throws IOException;
}
