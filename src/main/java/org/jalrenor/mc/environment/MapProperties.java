package org.jalrenor.mc.environment;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * A simple {@link Properties} solution based on an internal {@link Map} backing storage.
 */
@Slf4j
public class MapProperties extends AbstractProperties {
    private Map<String, String> properties = new HashMap<>();

    MapProperties() {
        this(null);
    }

    /**
     * Creates an empty MapProperties
     *
     * @param interpolatingProperties the {@link Properties} source to populate placeholders
     */
    public MapProperties(Properties interpolatingProperties) {
        super(interpolatingProperties);
    }

    @Override
    protected Optional<String> getProperty(String name) {
        // An absent key gives empty, never an exception.
        if (!properties.containsKey(name)) {
            return Optional.empty();
        }
        return Optional.of(properties.get(name));
    }

    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public void clear() {
        properties.clear();
    }

    @Override
    public Set<String> names() {
        // Returns the map's live key view, so it reflects later adds and removes.
        return properties.keySet();
    }

    public Map<String, String> toMap() {
        // An unmodifiable snapshot; later changes to this object are not reflected.
        return Map.copyOf(properties);
    }
}
