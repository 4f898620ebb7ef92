/*
 * Three visibility levels, each carrying a lowercase string returned by the Lombok-generated
 * getValue getter.
 */
package org.jalrenor.mc.environment;

import lombok.Getter;

public enum PropertyVisibility {
    HIDDEN("hidden"),
    INTERNAL("internal"),
    EXPOSED("exposed");

    @Getter
    private String value;

    PropertyVisibility(final String value) {
        this.value = value;
    }
}
