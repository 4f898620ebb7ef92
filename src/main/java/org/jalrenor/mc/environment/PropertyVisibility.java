package org.jalrenor.mc.environment;

import lombok.Generated;
import lombok.Getter;

public enum PropertyVisibility {
    HIDDEN("hidden"),
    INTERNAL("internal"),
    EXPOSED("exposed");

    @Getter
    private String value;

    @Generated
    PropertyVisibility(final String value) {
        this.value = value;
    }
}
