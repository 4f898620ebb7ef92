package org.jalrenor.mc.environment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A prioritized {@link Properties} solution.
 * <p>
 * This consists in a
 * <ul>
 * <li>list of named {@link Properties} layers kept in insertion order</li>
 * <li>and methods to add, insert and remove layers</li>
 * <li>and {@link #getProperty(String)} returning the property value from the first layer defining the specified
 * property</li>
 * </ul>
 */
@Slf4j
public class LayeredProperties extends AbstractProperties {
    /**
     * A dedicated logger name, so the configuration tables can be enabled independently of this
     * class's own logger.
     */
    private static final Logger configurationLogger = LoggerFactory.getLogger("org.jalrenor.common.environment.info");
    private static final String DUPLICATE_LAYER = "Duplicate layer ";

    /**
     * Invariant: layers and orderedLayerNames hold the same names. Index 0 of orderedLayerNames is
     * the highest priority; the map only serves lookup.
     */
    private final Map<String, Properties> layers = new HashMap<>();
    private final List<String> orderedLayerNames = new ArrayList<>();

    LayeredProperties() {
        this(null);
    }

    private LayeredProperties(Properties interpolatingProperties) {
        super(interpolatingProperties);
    }

    @Override
    protected Optional<String> getProperty(String name) {
        // Use layer defining property with highest priority
        return orderedLayerNames.stream()
                .map(layers::get)
                .filter(layer -> layer.contains(name))
                .findFirst()
                .map(layer -> layer.getRawValue(name));
    }

    /**
     * Appends at the lowest priority. Duplicate names are rejected so the map and the list stay in
     * step.
     */
    final void addLayer(String name, Properties layer) {
        if (layers.containsKey(name)) {
            throw new IllegalArgumentException(DUPLICATE_LAYER + name);
        }
        layers.put(name, layer);
        orderedLayerNames.add(name);
    }

    Properties getLayer(String name) {
        return layers.get(name);
    }

    public int getLayersCount() {
        return layers.size();
    }

    /**
     * Removing an unknown name changes nothing.
     */
    public final void removeLayer(String name) {
        layers.remove(name);
        orderedLayerNames.remove(name);
    }

    public final void removeAllLayers() {
        layers.clear();
        orderedLayerNames.clear();
    }

    /**
     * The new layer goes directly above followingLayerName: order [a, b] with x inserted before b
     * gives [a, x, b]. Both checks run before any change, so a failure leaves the layers
     * untouched.
     */
    public final void insertLayerBefore(String name, Properties layer, String followingLayerName) {
        if (layers.containsKey(name)) {
            throw new IllegalArgumentException(DUPLICATE_LAYER + name);
        }
        if (!layers.containsKey(followingLayerName)) {
            throw new IllegalArgumentException("Unknown layer " + followingLayerName);
        }
        layers.put(name, layer);
        orderedLayerNames.add(orderedLayerNames.indexOf(followingLayerName), name);
    }

    /**
     * Adds properties ahead of all other layers
     *
     * @param name     the layer name
     * @param layer    the {@link Properties} to be added as layer
     * @throws IllegalArgumentException if the layer name is already present
     */
    public final void insertLayerFirst(String name, Properties layer) {
        if (layers.containsKey(name)) {
            throw new IllegalArgumentException(DUPLICATE_LAYER + name);
        }
        layers.put(name, layer);
        // Every existing layer moves down one priority.
        orderedLayerNames.add(0, name);
    }

    @Override
    public Set<String> names() {
        // TreeSet gives a sorted, de-duplicated union of all layers' names, regardless of
        // priority.
        Set<String> names = new TreeSet<>();
        layers.values().forEach(layer -> names.addAll(layer.names()));
        return names;
    }

    /**
     * Logs properties from {@code sourceLayerName} layer.
     * <p>
     * For each property the effective (obfuscated) value and the actual source layer are logged; the source layer
     * may differ from {@code sourceLayerName} when a layer with higher priority defines the same property.
     *
     * @param title            the title of the table describing the properties
     * @param sourceLayerName  the name of the layer to log property values from
     * @param asInfo           {@code true} if properties should be logged as INFO
     */
    @SuppressWarnings("WeakerAccess")
    void logProperties(String title, String sourceLayerName, boolean asInfo) {
        final Consumer<String> loggingMethod;
        // When INFO is disabled, asInfo falls back to DEBUG. If DEBUG is disabled too, nothing is
        // collected.
        if (asInfo && configurationLogger.isInfoEnabled()) {
            loggingMethod = configurationLogger::info;
        } else if (configurationLogger.isDebugEnabled()) {
            loggingMethod = configurationLogger::debug;
        } else {
            // Nothing to be printed nowhere
            return;
        }
        // sourceLayerName must be an existing layer. Only its names are listed, sorted
        // alphabetically.
        Queue<String> propertiesToBeLogged = layers.get(sourceLayerName).names().stream()
                .sorted()
                .collect(Collectors.toCollection(LinkedList::new));

        PropertyNameValueSourceList propertyNameValueSources = new PropertyNameValueSourceList(title, propertiesToBeLogged.size());
        while (!propertiesToBeLogged.isEmpty()) {
            // Obfuscation
            String name = propertiesToBeLogged.poll();
            // The value is the effective one across all layers, not necessarily the source layer's
            // own value.
            String obfuscatedValue = getObfuscatedValue(name);
            // This is the highest-priority layer defining the name, so it may differ from
            // sourceLayerName.
            String layer = findLayer(name);
            propertyNameValueSources.add(new PropertyNameValueSource(name, obfuscatedValue, layer));
        }
        propertyNameValueSources.toLines().forEach(loggingMethod);
    }

    private String findLayer(String name) {
        for (String layer : orderedLayerNames) {
            if (layers.get(layer).contains(name)) {
                return layer;
            }
        }
        // Reached only if no layer's contains() accepts the name.
        throw new IllegalArgumentException(String.format("Property %s cannot be found in any layer", name));
    }

    private static class PropertyNameValueSource {
        private final String name;
        private final String value;
        private final String sourceLayer;

        PropertyNameValueSource(String name, String value, String sourceLayer) {
            this.name = name;
            this.value = escape(value);
            this.sourceLayer = sourceLayer;
        }

        /**
         * Escape newline and tab so that each value fits on a single line
         */
        private String escape(String value) {
            return value.replace("\n", "\\n").replace("\t", "\\t");
        }
    }

    /**
     * Formats property names, values and origins as a text table.
     **/
    private static class PropertyNameValueSourceList {
        private static final String HEADER_PROPERTY = "Property";
        private static final String HEADER_VALUE = "Value";
        private static final String HEADER_ORIGIN = "Origin";

        private final String title;
        private final List<PropertyNameValueSource> items;
        /**
         * Widths start at the header lengths so the headers always fit their columns.
         */
        private int maxNameSize = HEADER_PROPERTY.length();
        private int maxValueSize = HEADER_VALUE.length();
        private int maxLayerSize = HEADER_ORIGIN.length();

        PropertyNameValueSourceList(String title, int size) {
            this.title = title;
            items = new ArrayList<>(size);
        }

        public void add(PropertyNameValueSource propertyNameValueSource) {
            items.add(propertyNameValueSource);
            maxNameSize = Math.max(maxNameSize, propertyNameValueSource.name.length());
            maxValueSize = Math.max(maxValueSize, propertyNameValueSource.value.length());
            maxLayerSize = Math.max(maxLayerSize, propertyNameValueSource.sourceLayer.length());
        }

        /**
         * Converts the list of properties as table lines.
         * <pre><code>
         * ------------------------------------------------------------------------------------
         * | Title                                                                             |
         * ------------------------------------------------------------------------------------
         * | Property     | Value     | Origin                                                  |
         * ------------------------------------------------------------------------------------
         * | ...          | ...       | ...                                                     |
         * ------------------------------------------------------------------------------------
         * </code></pre>
         *
         * @return the list of properties as table lines
         */
        List<String> toLines() {
            // The title cell spans the three columns plus the two inner " | " separators (3
            // characters each, hence 6). With widths 8, 5 and 6, the title is padded to 25, and
            // both line kinds are 29 characters long.
            final String tableTitleLineFormat = "| %-" + (maxNameSize + maxValueSize + maxLayerSize + 6) + "s |";
            final String tableDataLineFormat = "| %-" + maxNameSize + "s | %-" + maxValueSize + "s | %-" + maxLayerSize + "s |";
            // Items plus four separators, the title line and the header line.
            List<String> lines = new ArrayList<>(items.size() + 6);
            lines.add(getHorizontalSeparation());
            lines.add(String.format(tableTitleLineFormat, title));
            lines.add(getHorizontalSeparation());
            lines.add(String.format(tableDataLineFormat, HEADER_PROPERTY, HEADER_VALUE, HEADER_ORIGIN));
            lines.add(getHorizontalSeparation());
            for (PropertyNameValueSource property : items) {
                lines.add(String.format(tableDataLineFormat, property.name, property.value, property.sourceLayer));
            }
            lines.add(getHorizontalSeparation());
            return lines;
        }

        private String getHorizontalSeparation() {
            // The extra 10 are the framing characters "| ", " | ", " | " and " |" (2+3+3+2). With
            // widths 8, 5 and 6 this gives 29 dashes, matching the line length.
            return String.join("", Collections.nCopies(maxNameSize + maxValueSize + maxLayerSize + 10, "-"));
        }
    }
}
