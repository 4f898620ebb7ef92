/*
 * Logs warnings, without changing any value, when a name defined in the build-properties or
 * hidden-defaults layer is also set in the JVM, OS-environment or system.yaml layer. check
 * compares each protected name against each of the three override layers in turn, so a name set in
 * all three produces three warnings. LayerWithName pairs a layer with the label used in the
 * message.
 */
package org.jalrenor.mc.environment;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;
import lombok.extern.slf4j.Slf4j;

/**
 * Validates the result {@link NodeProperties} consistency to detect some issues
 * (e.g. hidden properties overridden).
 */
@Slf4j
public class NodePropertiesChecker {
    /**
     * Placeholders: {0} is the name, {1} the protected layer's value, {2} the overriding value and
     * {3} the layer label. Doubled apostrophes print as single quotes under MessageFormat.
     */
    static final String IGNORE_OVERRIDE_OF_BUILD_PROPERTY_MESSAGE = "Ignoring override of build property ''{0}'' (in ''{3}''): keep using original value ''{1}'' instead of ''{2}''.";
    static final String UNSUPPORTED_OVERRIDE_OF_HIDDEN_PROPERTY_MESSAGE = "Unsupported override of hidden property ''{0}'' (in ''{3}''): using ''{2}'' instead of original value ''{1}''.";

    public void check(NodeProperties nodeProperties) {
        List<LayerWithName> overrideLayers = Arrays.asList(
                new LayerWithName("JVM environment", nodeProperties.getSystemLayer()),
                new LayerWithName("OS environment", nodeProperties.getEnvironmentLayer()),
                new LayerWithName("system.yaml", nodeProperties.getConfigFileLayer())
        );

        Properties buildProperties = nodeProperties.getBuildPropertiesLayer();
        buildProperties.names().forEach(propertyName ->
                overrideLayers.forEach(layer -> {
                    // getValue is called only after contains is true, so the message always has a
                    // value to show for the overriding layer.
                    if (layer.contains(propertyName)) {
                        log.warn(MessageFormat.format(
                           IGNORE_OVERRIDE_OF_BUILD_PROPERTY_MESSAGE,
                           propertyName,
                           nodeProperties.getBuildPropertiesLayer().getValue(propertyName),
                           layer.getValue(propertyName),
                           layer.name)
                        );
                    }
                })
        );

        // Same scan as for build properties. Only the protected layer and the message wording
        // differ.
        Properties hiddenProperties = nodeProperties.getHiddenDefaultsLayer();
        hiddenProperties.names().forEach(propertyName ->
                overrideLayers.forEach(layer -> {
                    if (layer.contains(propertyName)) {
                        log.warn(MessageFormat.format(
                           UNSUPPORTED_OVERRIDE_OF_HIDDEN_PROPERTY_MESSAGE,
                           propertyName,
                           nodeProperties.getHiddenDefaultsLayer().getValue(propertyName),
                           layer.getValue(propertyName),
                           layer.name)
                        );
                    }
                })
        );
    }

    @RequiredArgsConstructor
    private static class LayerWithName {
        private final String name;
        @Delegate
        private final Properties layer;
    }
}
