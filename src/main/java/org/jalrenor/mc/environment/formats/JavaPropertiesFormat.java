/*
 * Handles key=value files. load parses the stream into a JavaPropertiesPropertySet, and
 * createEmpty returns one with no entries. The stream is not closed here.
 */
package org.jalrenor.mc.environment.formats;

import java.io.IOException;
import java.io.InputStream;

class JavaPropertiesFormat implements Format {
    @Override
    public PropertySet createEmpty() {
        return new JavaPropertiesPropertySet();
    }

    @Override
    public PropertySet load(final InputStream inputStream) throws IOException {
        return new JavaPropertiesPropertySet(inputStream);
    }
}
