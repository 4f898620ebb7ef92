/*
 * Returns a copy of a java.util.Properties in which each entry whose name appears in the
 * secret-name collection has its value replaced by the encrypt function's result. All other
 * entries are copied unchanged.
 */
package org.jalrenor.mc.environment;

import java.util.Collection;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PropertiesEncryptor {
    private final Collection<String> secretPropertyNames;
    private final Function<String, String> encryptFunction;

    java.util.Properties encrypt(java.util.Properties properties) {
        // Writing into a clone leaves the caller's object untouched. Names come from
        // stringPropertyNames, so entries with non-string keys or values are never encrypted.
        java.util.Properties encryptedProperties = (java.util.Properties) properties.clone();
        properties.stringPropertyNames().stream()
                .filter(secretPropertyNames::contains)
                .forEach(propertyName -> encryptedProperties.setProperty(propertyName,
                        encryptFunction.apply(properties.getProperty(propertyName))));

        return encryptedProperties;
    }
}
