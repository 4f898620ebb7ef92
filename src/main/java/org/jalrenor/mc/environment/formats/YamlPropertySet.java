/*
 * Parses YAML with Jackson into a JsonNode tree and answers dotted-name lookups by walking that
 * tree. getProperty turns a name into a JSON pointer and returns only scalar leaves as text. names
 * flattens every path that ends at a non-object node into a dotted name, so both methods share one
 * naming scheme.
 */
package org.jalrenor.mc.environment.formats;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class YamlPropertySet implements PropertySet {
    /**
     * Null when built without a stream; isEmpty treats both null and a tree with no children as
     * empty.
     */
    private JsonNode root;

    public YamlPropertySet(final InputStream inputStream) throws IOException {
        root = new YAMLMapper().readTree(inputStream);
    }

    public YamlPropertySet() {
        root = null;
    }

    @Override
    public boolean isEmpty() {
        return root == null || root.size() == 0;
    }

    @Override
    public Optional<String> getProperty(final String name) {
        if (isEmpty()) {
            return Optional.empty();
        }

        // For example, "mc.database.url" becomes "/mc/database/url". A YAML key that itself
        // contains a dot cannot be reached this way.
        final String jsonPointer = "/" + name.replace('.', '/');
        final JsonNode pointedNode = root.at(jsonPointer);

        // at() returns a missing node, not null, for an absent path. Missing nodes, objects and
        // arrays are not value nodes, and an explicit YAML null is a value node, so it is rejected
        // separately; all of these give empty.
        if (!pointedNode.isValueNode() || pointedNode.isNull()) {
            return Optional.empty();
        }

        // asText renders numbers and booleans as text; for example, "port: 8080" yields "8080".
        return Optional.of(pointedNode).map(JsonNode::asText);
    }

    @Override
    public Set<String> names() {
        if (isEmpty()) {
            return Collections.emptySet();
        }

        final Set<String> collectedNames = new HashSet<>();

        collectNames(root, "", collectedNames);

        return collectedNames;
    }

    /**
     * Recurses only into objects, so an array or a null value is recorded under its own name as
     * one entry. For example, {mc: {port: 1, tags: [a]}} gives "mc.port" and "mc.tags", but
     * getProperty returns empty for "mc.tags".
     */
    private void collectNames(final JsonNode node, final String prefix, final Set<String> collectedNames) {
        final Iterator<Map.Entry<String, JsonNode>> elements = node.fields();

        while (elements.hasNext()) {
            final Map.Entry<String, JsonNode> next = elements.next();

            final String name = prefix + next.getKey();

            if (next.getValue().isObject()) {
                collectNames(next.getValue(), name + '.', collectedNames);
            } else {
                collectedNames.add(name);
            }
        }
    }
}
