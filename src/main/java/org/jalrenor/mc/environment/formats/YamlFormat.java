/*
 * Handles YAML files. load parses the stream with Jackson into a YamlPropertySet, while
 * createEmpty returns one with a null root that answers every lookup as empty.
 */
package org.jalrenor.mc.environment.formats;

import java.io.IOException;
import java.io.InputStream;

import lombok.NoArgsConstructor;

@NoArgsConstructor
class YamlFormat implements Format {
    @Override
    public PropertySet createEmpty() {
        return new YamlPropertySet();
    }

    @Override
    public PropertySet load(final InputStream inputStream) throws IOException {
        return new YamlPropertySet(inputStream);
    }
}
