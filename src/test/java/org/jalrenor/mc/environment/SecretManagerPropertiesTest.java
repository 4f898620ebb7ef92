/*
 * Tests that node properties take database credentials from a Secrets Manager secret named by
 * mc.database.secretsManagerAlias. Before all tests, AWS SDK settings go into JVM properties and
 * SecretsManagerStandIn serves two secrets over HTTPS on its DEFAULT_PORT. After all tests, the
 * server stops and the settings and home are cleared.
 */
package org.jalrenor.mc.environment;

import com.sun.net.httpserver.HttpsServer;

import java.util.Map;

import org.jalrenor.mc.standin.SecretsManagerStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class SecretManagerPropertiesTest {

    /**
     * com.amazonaws.sdk.disableCertChecking makes the AWS SDK v1 skip certificate checks, so it
     * accepts the local HTTPS server.
     */
    private static final Map<String, String> AWS_SETTINGS = Map.of(
            "aws.region", "us-east-1",
            "aws.accessKeyId", "stand-in",
            "aws.secretKey", "stand-in",
            "com.amazonaws.sdk.disableCertChecking", "true",
            "aws.java.v1.disableDeprecationAnnouncement", "true");

    private static HttpsServer standIn;

    @BeforeAll
    static void startStandIn() throws Exception {
        AWS_SETTINGS.forEach(System::setProperty);
        standIn = SecretsManagerStandIn.start(SecretsManagerStandIn.DEFAULT_PORT, Map.of(
                "mc/db", "{\"username\": \"dbuser\", \"password\": \"dbpass\"}",
                "mc/no-password", "{\"username\": \"other\"}"));
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop(0);
        AWS_SETTINGS.keySet().forEach(System::clearProperty);
        System.clearProperty("jf.product.home");
    }

    @Test
    void secretSuppliesDatabaseCredentials() throws Exception {
        NodeProperties properties = nodePropertiesWithAlias("mc/db");

        assertEquals("dbuser", properties.getValue("mc.database.username"));
        assertEquals("dbpass", properties.getValue("mc.database.password"));
    }

    @Test
    void unknownAliasOrMissingFieldOnlyWarns() throws Exception {
        // An unknown alias does not fail: the username stays the default "mc" and no password
        // exists.
        NodeProperties unknown = nodePropertiesWithAlias("mc/unknown");
        assertEquals("mc", unknown.getValue("mc.database.username"));
        assertFalse(unknown.contains("mc.database.password"));

        // A secret without a password field supplies only the username.
        NodeProperties noPassword = nodePropertiesWithAlias("mc/no-password");
        assertEquals("other", noPassword.getValue("mc.database.username"));
        assertFalse(noPassword.contains("mc.database.password"));
    }

    /**
     * Each call writes a new home and reloads the provider, so each test gets node properties
     * built for its alias.
     */
    private static NodeProperties nodePropertiesWithAlias(String alias) throws Exception {
        TestHome.create("mc:\n  database:\n    secretsManagerAlias: " + alias + "\n");
        return EnvironmentProvider.getInstance().getNodeProperties();
    }
}
