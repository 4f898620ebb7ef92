/*
 * Tests DefaultNodeProperties through the provider. A value comes from the first named layer that
 * holds the name: JVM properties precede system.yaml, and defaults come after it. ${...}
 * references are resolved when read and fail on missing, cyclic or sensitive targets. Other tests
 * insert and remove layers, reload system.yaml or defaults, read the join and master keys and
 * capture NodePropertiesChecker's warnings.
 */
package org.jalrenor.mc.environment;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NodePropertiesTest {

    private final EnvironmentProvider provider = EnvironmentProvider.getInstance();

    @AfterEach
    void clearJvmProperties() {
        // Each of these JVM properties is set by some test; left set, it would override the next
        // test's system.yaml through the JVM layer.
        List.of("jf.product.home", "mc.database.url", "mc.version", "mc.runMode.dev").forEach(System::clearProperty);
    }

    @Test
    void valuesComeFromTheFirstLayerThatHasThem() throws Exception {
        TestHome.create("mc:\n  app:\n    name: app-${mc.database.type}\n    pair: ${mc.app.name}/${mc.app.name}\n"
                + "  database:\n    username: fromfile\n    url: jdbc:file\n    password: secret\n");
        System.setProperty("mc.database.url", "jdbc:jvm");
        NodeProperties properties = provider.getNodeProperties();

        assertEquals("fromfile", properties.getValue("mc.database.username"));
        assertEquals("jdbc:jvm", properties.getValue("mc.database.url"));
        assertEquals("app-postgresql", properties.getValue("mc.app.name"));
        // getRawValue returns the text before ${...} resolution.
        assertEquals("app-${mc.database.type}", properties.getRawValue("mc.app.name"));
        assertEquals("app-postgresql/app-postgresql", properties.getValue("mc.app.pair"));
        assertEquals("secret", properties.getValue("mc.database.password"));
        // The password is shown as eight asterisks while the url is shown unmasked, so masking
        // depends on the property name.
        assertEquals("********", properties.getObfuscatedValue("mc.database.password"));
        assertEquals("jdbc:jvm", properties.getObfuscatedValue("mc.database.url"));
        assertEquals(System.getProperty("jf.product.home"), properties.getValue("product.home"));
        assertTrue(properties.contains("mc.runMode.dev"));
        assertFalse(properties.contains("no.such.name"));
        assertTrue(properties.names().contains("mc.idgenerator.maxOpenConnections"));
        assertTrue(properties.getExposedPropertyNames().contains("mc.database.type"));
        assertFalse(properties.getExposedPropertyNames().contains("mc.runMode.dev"));
        // The lowercase name "path" finds the PATH environment variable.
        assertEquals(System.getenv("PATH"), properties.getEnvironmentalProperty("path").orElse(null));
    }

    @Test
    void missingCyclicAndSensitiveReferencesFail() throws Exception {
        TestHome.create("a:\n  missing: ${no.such.name}\n  cycle: ${a.loop}\n  loop: x${a.cycle}\n"
                + "  leak: ${mc.database.password}\n  password: ${mc.database.password}\n"
                + "mc:\n  database:\n    password: secret\n");
        NodeProperties properties = provider.getNodeProperties();

        assertThrows(MissingPropertyException.class, () -> properties.getValue("a.missing"));
        // getRawValue of an unknown name throws rather than returning null.
        assertThrows(MissingPropertyException.class, () -> properties.getRawValue("no.such.name"));
        assertThrows(CyclicPropertyException.class, () -> properties.getValue("a.cycle"));
        assertThrows(SensitivePropertyInterpolationException.class, () -> properties.getValue("a.leak"));
        assertEquals("secret", properties.getValue("a.password"));
    }

    @Test
    void overrideLayersTakeTheirPlace() throws Exception {
        TestHome.create("mc:\n  database:\n    username: fromfile\n");
        DefaultNodeProperties properties = provider.getNodeProperties();
        int layers = properties.getLayersCount();
        MapProperties first = new MapProperties();
        first.addProperty("mc.database.username", "first");
        MapProperties beforeDefaults = new MapProperties();
        beforeDefaults.addProperty("mc.database.username", "ignored");
        beforeDefaults.addProperty("mc.database.driver", "org.mariadb.jdbc.Driver");

        properties.insertLayerFirst("FIRST", first);
        properties.insertLayerBefore("BEFORE-DEFAULTS", beforeDefaults, "DEFAULTS");

        assertEquals(layers + 2, properties.getLayersCount());
        assertEquals("first", properties.getValue("mc.database.username"));
        assertEquals("org.mariadb.jdbc.Driver", properties.getValue("mc.database.driver"));
        // A duplicate layer name and an unknown anchor layer both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> properties.insertLayerFirst("FIRST", first));
        assertThrows(IllegalArgumentException.class, () -> properties.insertLayerBefore("OTHER", first, "NONE"));

        properties.removeLayer("FIRST");
        properties.removeLayer("BEFORE-DEFAULTS");
        assertEquals("fromfile", properties.getValue("mc.database.username"));
        assertEquals("org.postgresql.Driver", properties.getValue("mc.database.driver"));
        properties.removeAllLayers();
        assertEquals(0, properties.getLayersCount());
    }

    @Test
    void reloadReadsSystemYamlAgainAndTakesDefaults() throws Exception {
        Path home = TestHome.create("mc:\n  port: 1\n");
        DefaultNodeProperties properties = provider.getNodeProperties();

        // The file changes but the value stays 1 until reload(), so values are kept from the last
        // read of system.yaml.
        Files.writeString(home.resolve("var/etc/system.yaml"), "mc:\n  port: 2\n");
        assertEquals("1", properties.getValue("mc.port"));
        properties.reload();
        assertEquals("2", properties.getValue("mc.port"));

        Files.writeString(home.resolve("var/etc/system.yaml"), "mc:\n  contextPath: /mc\n");
        // reloadWith supplies defaults behind the file: the file's /mc beats /default, while
        // mc.port, no longer in the file, takes 8080.
        properties.reloadWith(Map.of("mc.port", "8080", "mc.contextPath", "/default"));
        assertEquals("8080", properties.getValue("mc.port"));
        assertEquals("/mc", properties.getValue("mc.contextPath"));

        // provider.reload builds a new node properties object rather than refreshing the old one.
        provider.reload();
        assertNotSame(properties, provider.getNodeProperties());
    }

    @Test
    void keysComeFromSystemYamlOrTheMasterKeyFile() throws Exception {
        TestHome.create("shared:\n  security:\n    joinKey: join\n    masterKey: " + TestHome.MASTER_KEY + "\n");
        assertEquals("join", provider.getNodeProperties().getJoinKey().orElseThrow());
        assertEquals(TestHome.MASTER_KEY, provider.getNodeProperties().getMasterKey().orElseThrow());
        assertEquals(TestHome.MASTER_KEY, provider.getSysConfig().helper().getMasterKey().orElseThrow());
        assertNotNull(provider.getEncryptionWrapper());

        // A second home with no keys in system.yaml: there is no encryption wrapper, and the key
        // file path defaults to var/etc/security/master.key.
        Path home = TestHome.create("mc:\n  port: 1\n");
        assertNull(provider.getEncryptionWrapper());
        Path keyFile = home.resolve("var/etc/security/master.key");
        assertEquals(keyFile.toFile(), provider.getNodeProperties().getMasterKeyFile());
        Files.createDirectories(keyFile.getParent());
        Files.writeString(keyFile, TestHome.MASTER_KEY + "\n");
        provider.reload();
        assertEquals(TestHome.MASTER_KEY, provider.getNodeProperties().getMasterKey().orElseThrow());
        assertNotNull(provider.getEncryptionWrapper());
        assertTrue(provider.getNodeProperties().getJoinKey().isEmpty());
    }

    @Test
    void checkerWarnsOfOverriddenBuildAndHiddenProperties() throws Exception {
        TestHome.create("mc:\n  port: 1\n");
        System.setProperty("mc.version", "9.9");
        System.setProperty("mc.runMode.dev", "true");
        var logs = TestHome.captureLogs(NodePropertiesChecker.class.getName());

        new NodePropertiesChecker().check(provider.getNodeProperties());

        List<String> warnings = logs.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
        // The build property override is ignored and its original value kept, while the hidden
        // property override is applied but warned as unsupported. Both messages name the layer
        // 'JVM environment'.
        assertEquals(List.of(
                "Ignoring override of build property 'mc.version' (in 'JVM environment'): keep using original value '1.0.0-SNAPSHOT' instead of '9.9'.",
                "Unsupported override of hidden property 'mc.runMode.dev' (in 'JVM environment'): using 'true' instead of original value 'false'."
        ), warnings);
    }
}
