/*
 * Looks up a secret string by key, returned as an Optional.
 */
package org.jalrenor.mc.environment.secrets;

import java.util.Optional;

public interface SecretsProvider {
    Optional<String> getSecretValue(String key);
}
