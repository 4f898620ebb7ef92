/*
 * Tests ClusterProperties against an in-memory Derby home from TestHome, where rows are inserted
 * into mc_cluster_properties with a visibility and then read through the provider. The first test
 * checks four things: a value in the bootstrap application.yaml overrides its row and the file is
 * consumed; a certificate is stored altered but served as written; rows split into exposed,
 * internal and hidden layers; and reload rereads the table. Other tests check that null values are
 * left out, that old values survive an unreachable table, and that logged tables show origins and
 * mask secrets.
 */
package org.jalrenor.mc.environment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClusterPropertiesTest {

    /**
     * Key, value and visibility are bound as three string parameters by TestHome.execute.
     */
    private static final String INSERT = "INSERT INTO mc_cluster_properties (property_key, property_value, visibility) VALUES (?, ?, ?)";
    /**
     * A multi-line value under a certificate key; the tests expect its stored column to differ
     * from this text and its logged value to be masked.
     */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\nMIIBszCCAVmgAwIBAgIU\n-----END CERTIFICATE-----";

    /**
     * The provider is a shared singleton, and each TestHome call reloads it, so the getters below
     * read the current test's home.
     */
    private final EnvironmentProvider provider = EnvironmentProvider.getInstance();

    @AfterEach
    void clearHome() {
        // Clearing the property keeps a later test from reading this test's temporary home.
        System.clearProperty("jf.product.home");
    }

    @Test
    void importsEncryptsServesAndReloadsRows() throws Exception {
        Path home = TestHome.createWithDerby("cluster");
        TestHome.execute(INSERT, "clients.socketTimeout", "1000", "EXPOSED");
        TestHome.execute(INSERT, "elastic.sg.client.certificate", CERTIFICATE, "EXPOSED");
        TestHome.execute(INSERT, "service.id", "abc", "INTERNAL");
        TestHome.execute(INSERT, "mc.saas", "false", "HIDDEN");
        Path applicationYaml = home.resolve("var/bootstrap/mc/application.yaml");
        Files.createDirectories(applicationYaml.getParent());
        // The row says 1000 and this file says 2000. The lines below expect 2000 to win and the
        // file to be deleted once getClusterProperties has run.
        Files.writeString(applicationYaml, "clients:\n  socketTimeout: 2000\n");

        ClusterProperties cluster = provider.getClusterProperties();

        assertEquals("2000", cluster.getValue("clients.socketTimeout"));
        assertFalse(Files.exists(applicationYaml));
        // Reads the raw column, bypassing ClusterProperties, to see the form actually written to
        // the database.
        String storedCertificate = storedValue("elastic.sg.client.certificate");
        assertNotEquals(CERTIFICATE, storedCertificate);
        assertEquals(CERTIFICATE, cluster.getValue("elastic.sg.client.certificate"));
        // Each visibility maps to one layer: EXPOSED rows form the exposed layer, INTERNAL the
        // internal one and HIDDEN the hidden one.
        assertEquals(Set.of("clients.socketTimeout", "elastic.sg.client.certificate"), cluster.getExposedPropertiesLayer().names());
        assertEquals(Set.of("service.id"), cluster.getInternalPropertiesLayer().names());
        assertEquals(Set.of("mc.saas"), cluster.getHiddenPropertiesLayer().names());

        // The update goes straight to the table, so the cached value stays "abc" until reload()
        // reads the rows again.
        TestHome.execute("UPDATE mc_cluster_properties SET property_value=? WHERE property_key=?", "def", "service.id");
        assertEquals("abc", cluster.getValue("service.id"));
        cluster.reload();
        assertEquals("def", cluster.getValue("service.id"));

        // After a full provider reload the stored certificate text must be unchanged, so importing
        // does not encrypt an already encrypted value again.
        provider.reload();
        assertEquals(CERTIFICATE, provider.getClusterProperties().getValue("elastic.sg.client.certificate"));
        assertEquals(storedCertificate, storedValue("elastic.sg.client.certificate"));
    }

    @Test
    void reloadLeavesOutNullValuesAndKeepsRowsWhileTheTableIsUnreachable() throws Exception {
        TestHome.createWithDerby("reload");
        TestHome.execute(INSERT, "service.id", "abc", "INTERNAL");
        TestHome.execute("ALTER TABLE mc_cluster_properties ALTER COLUMN property_value NULL");
        TestHome.execute(INSERT, "mc.unset", null, "INTERNAL");

        ClusterProperties cluster = provider.getClusterProperties();
        assertEquals(Set.of("service.id"), cluster.getInternalPropertiesLayer().names());

        // Renaming the table makes it unreachable; reload must not throw and must keep the value
        // read before.
        TestHome.execute("RENAME TABLE mc_cluster_properties TO mc_cluster_properties_away");
        cluster.reload();
        assertEquals("abc", cluster.getValue("service.id"));
    }

    @Test
    void tablesListOriginsAndMaskSecrets() throws Exception {
        TestHome.createWithDerby("tables");
        TestHome.execute(INSERT, "elastic.sg.trust.certificate", CERTIFICATE, "EXPOSED");
        var logs = TestHome.captureLogs("org.jalrenor.common.environment.info");

        provider.getNodeProperties().logProperties();
        provider.getClusterProperties().logProperties();

        // Runs of spaces collapse to one so the table rows match whatever column padding the
        // logger uses.
        Set<String> lines = logs.list.stream().map(event -> event.getFormattedMessage().replaceAll(" +", " "))
                .collect(Collectors.toSet());
        assertTrue(lines.contains("| mc.database.username | mc | CONFIG-FILE |"), lines::toString);
        assertTrue(lines.contains("| mc.database.type | derby | CONFIG-FILE |"), lines::toString);
        // The last column names the source: CONFIG-FILE for system.yaml values and DATABASE for
        // table rows, with the certificate shown as eight asterisks.
        assertTrue(lines.contains("| elastic.sg.trust.certificate | ******** | DATABASE |"), lines::toString);
    }

    /**
     * Reads property_value of the first row with the given key straight from Derby, with the
     * credentials fixed in TestHome.openDerby.
     */
    private static String storedValue(String key) throws Exception {
        try (Connection connection = TestHome.openDerby();
             PreparedStatement statement = connection.prepareStatement("SELECT property_value FROM mc_cluster_properties WHERE property_key=?")) {
            statement.setString(1, key);
            try (ResultSet resultSet = statement.executeQuery()) {
                resultSet.next();
                return resultSet.getString(1);
            }
        }
    }
}
