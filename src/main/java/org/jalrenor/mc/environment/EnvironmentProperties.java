/*
 * Exposes OS environment variables as properties, reached through dotted property names.
 */
package org.jalrenor.mc.environment;

import java.util.Optional;
import java.util.Set;

public class EnvironmentProperties extends AbstractProperties {
    EnvironmentProperties(Properties interpolatingProperties) {
        super(interpolatingProperties);
    }

    @Override
    protected Optional<String> getProperty(String name) {
        String environmentVariableName = toEnvVarName(name);

        // Absent variables give an empty Optional, not an exception.
        return Optional.ofNullable(System.getenv().get(environmentVariableName));
    }

    @Override
    public Set<String> names() {
        // These are raw variable names such as JF_PRODUCT_HOME, not their dotted forms.
        return System.getenv().keySet();
    }

    static String toEnvVarName(String propertyName) {
        // Only dots change: "jf.product.home" becomes "JF_PRODUCT_HOME", while a hyphen stays a
        // hyphen.
        return propertyName.replaceAll("\\.", "_").toUpperCase();
    }
}
