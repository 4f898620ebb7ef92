/*
 * Supplies database username and password properties, read once during construction from a JSON
 * secret whose id is the mc.database.secretsManagerAlias value. The constructor calls init, which
 * asks the SecretsProvider for the secret, parses it, and copies the text fields into a private
 * map. Lookups and names read only that map. A missing alias or empty result, a missing field, or
 * any exception leaves entries out and is only logged.
 */
package org.jalrenor.mc.environment.secrets;

import com.amazonaws.SdkClientException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.common.JsonUtils;
import org.jalrenor.mc.environment.AbstractProperties;
import org.jalrenor.mc.environment.Properties;

@Slf4j
public class SecretManagerProperties extends AbstractProperties {
    /**
     * Filled only by init, with at most mc.database.username and mc.database.password.
     */
    private final Map<String, String> properties = new HashMap<>();
    private final SecretsProvider secretsProvider;

    /**
     * Lets another SecretsProvider be supplied. init runs after the field is set because it uses
     * the provider.
     */
    SecretManagerProperties(Properties interpolatingProperties, SecretsProvider secretsProvider) {
        super(interpolatingProperties);
        this.secretsProvider = secretsProvider;
        init();
    }

    public SecretManagerProperties(Properties interpolatingProperties) {
        this(interpolatingProperties, new AwsSecretsProvider());
    }

    private void init() {
        if (!interpolatingProperties.contains("mc.database.secretsManagerAlias")) {
            log.debug("No secret jdbc alias has been provided, skipping...");
            return;
        }

        String secretAlias = interpolatingProperties.getValue("mc.database.secretsManagerAlias");

        if (secretAlias == null) {
            log.debug("Jdbc alias is empty, skipping...");
            return;
        }
        try {
            // If readTree throws, the catch below logs it and no credential is stored.
            secretsProvider.getSecretValue(secretAlias).ifPresentOrElse(secretString -> {
                JsonNode jsonNode = JsonUtils.getInstance().readTree(secretString);
                // An absent field or a non-text node maps to empty, so only a warning is logged;
                // for example, {"username": 5} stores no username.
                Optional.ofNullable(jsonNode.get("username"))
                        .map(JsonNode::textValue)
                        .ifPresentOrElse(username -> properties.put("mc.database.username", username),
                                () -> log.warn("Secrets JDBC credentials does not contains a 'username' field"));
                Optional.ofNullable(jsonNode.get("password"))
                        .map(JsonNode::textValue)
                        .ifPresentOrElse(password -> properties.put("mc.database.password", password),
                                () -> log.warn("Secrets JDBC credentials does not contains a 'password' field"));
            }, () -> log.warn("Secrets Manager returned an empty result for jdbc secret alias and will be ignored."));
        } catch (SdkClientException sdke) {
            log.warn("Unable to retrieve jdbc secret from SecretsManager due to SdkClientException", sdke);
        } catch (Exception e) {
            log.warn("Unable to retrieve jdbc secret from SecretsManager", e);
        }
    }

    @Override
    protected Optional<String> getProperty(String name) {
        return Optional.ofNullable(properties.get(name));
    }

    @Override
    public Set<String> names() {
        // Returns a copy, so callers cannot change the backing map.
        return new HashSet<>(properties.keySet());
    }
}
