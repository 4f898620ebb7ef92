/*
 * Loads a property set from a file in a given Format and answers lookups from it. The constructor
 * loads at once, and reload replaces the whole set by reading the file again. A file that cannot
 * be read either throws UnreadablePropertiesFileException or leaves the format's empty set,
 * depending on requireReadable.
 */
package org.jalrenor.mc.environment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.environment.formats.Format;
import org.jalrenor.mc.environment.formats.PropertySet;

/**
 * {@link Properties} that are derived from a file. Interpolating properties is optional.
 */
@Slf4j
public class FileProperties extends AbstractProperties {

    private final boolean requireReadable;
    private final boolean warnIfEmpty;
    private final Format format;
    private Path filePath;
    /**
     * Replaced whole on each reload; after construction it holds either the loaded set or the
     * format's empty set.
     */
    private PropertySet propertySet;

    FileProperties(Path filePath, boolean requireReadable, boolean warnIfEmpty, Format format) {
        this(filePath, requireReadable, warnIfEmpty, format, null);
    }

    FileProperties(Path filePath, boolean requireReadable, boolean warnIfEmpty, Format format, Properties interpolatingProperties) {
        super(interpolatingProperties);
        this.requireReadable = requireReadable;
        this.warnIfEmpty = warnIfEmpty;
        this.format = format;
        this.filePath = filePath;

        // Loading here means lookups work as soon as the object exists.
        reload();
    }

    public void reload() {
        try (InputStream inputStream = Files.newInputStream(filePath)) {
            propertySet = format.load(inputStream);
        } catch (IOException ioe) {
            if (requireReadable) {
                throw new UnreadablePropertiesFileException(ioe);
            } else {
                propertySet = format.createEmpty();
            }
        }

        // Also fires after an unreadable file falls back to the empty set, so a missing file with
        // warnIfEmpty true logs that it is empty.
        if (warnIfEmpty && isEmpty()) {
            log.warn("File {} is empty.", filePath);
        }
    }

    protected boolean isEmpty() {
        return propertySet.isEmpty();
    }

    @Override
    protected Optional<String> getProperty(String name) {
        return propertySet.getProperty(name);
    }

    @Override
    public Set<String> names() {
        return propertySet.names();
    }
}
