/*
 * Tests that YamlEncryptor passes only the plain password value to its function and writes the
 * result quoted: password: secret becomes "enc(secret)". The ${...} reference, the numeric
 * userPassword and username: secret stay unchanged.
 */
package org.jalrenor.mc.environment.formats;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class YamlEncryptorTest {

    @Test
    void encryptsPasswordLinesOnly() throws Exception {
        String yaml = String.join(System.lineSeparator(),
                "mc:",
                "  database:",
                "    password: secret",
                "    adminPassword: '${mc.database.password}'",
                "    userPassword: 1234",
                "    username: secret");

        String encrypted = new YamlEncryptor(value -> "enc(" + value + ")").encrypt(yaml);

        assertEquals(yaml.replace("password: secret", "password: \"enc(secret)\""), encrypted);
    }
}
