/*
 * Fetches a secret's string value from AWS Secrets Manager by secret id. The result is an Optional
 * that is empty when no text value comes back.
 */
package org.jalrenor.mc.environment.secrets;

import com.amazonaws.services.secretsmanager.AWSSecretsManager;
import com.amazonaws.services.secretsmanager.AWSSecretsManagerClientBuilder;
import com.amazonaws.services.secretsmanager.model.GetSecretValueRequest;
import com.amazonaws.services.secretsmanager.model.GetSecretValueResult;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Package-private constructor, so only code in this package, such as SecretManagerProperties,
 * creates instances.
 */
@NoArgsConstructor(access = AccessLevel.PACKAGE)
class AwsSecretsProvider implements SecretsProvider {

    @Override
    public Optional<String> getSecretValue(String key) {
        // standard() takes region and credentials from the SDK's default chains. A fresh client is
        // built on every call.
        AWSSecretsManagerClientBuilder clientBuilder = AWSSecretsManagerClientBuilder.standard();
        AWSSecretsManager client = clientBuilder.build();

        // Get the secret from AWS Secrets Manager
        return Optional.ofNullable(client.getSecretValue(new GetSecretValueRequest().withSecretId(key)))
                        .map(GetSecretValueResult::getSecretString);
    }

}
