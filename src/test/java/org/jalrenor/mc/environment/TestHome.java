/*
 * Builds product homes for tests. create writes a temporary home with the given system.yaml,
 * points jf.product.home at it and reloads the provider singleton, so later provider calls read
 * that home. createWithDerby adds an in-memory Derby database holding the cluster table. openDerby
 * and execute reach that database through the URL in the node properties, and captureLogs attaches
 * a list appender to a named logger.
 */
package org.jalrenor.mc.environment;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.IOUtils;
import org.slf4j.LoggerFactory;

/**
 * A temporary product home with its var/etc/system.yaml, set as jf.product.home for the provider.
 */
final class TestHome {

    static final String MASTER_KEY = "00112233445566778899aabbccddeeff";

    private TestHome() {
    }

    static Path create(String systemYaml) throws IOException {
        Path home = Files.createTempDirectory("mc-home");
        Files.createDirectories(home.resolve("var/etc"));
        Files.writeString(home.resolve("var/etc/system.yaml"), systemYaml);
        System.setProperty("jf.product.home", home.toString());
        // The provider is a singleton that keeps what it read from the previous home, so it must
        // reload to see this one.
        EnvironmentProvider.getInstance().reload();
        return home;
    }

    /**
     * A home whose system.yaml names an in-memory Derby database, holding the cluster table, and a
     * master key.
     */
    static Path createWithDerby(String database) throws IOException, SQLException {
        // create=true makes Derby create the in-memory database on first connect, and the per-test
        // name keeps databases apart within one JVM. The credentials mc/mc match those fixed in
        // openDerby.
        Path home = create("mc:\n  database:\n    type: derby\n    driver: org.apache.derby.jdbc.EmbeddedDriver\n"
                + "    url: jdbc:derby:memory:" + database + ";create=true\n    username: mc\n    password: mc\n"
                + "shared:\n  security:\n    masterKey: " + MASTER_KEY + "\n");
        // The whole trimmed script is sent as one statement, and its final semicolon is removed
        // because Derby's JDBC statements do not accept one.
        String schema = IOUtils.resourceToString("/db/mc_cluster_properties.sql", StandardCharsets.UTF_8);
        try (Connection connection = openDerby(); Statement statement = connection.createStatement()) {
            statement.execute(schema.trim().replaceFirst(";$", ""));
        }
        return home;
    }

    static Connection openDerby() throws SQLException {
        // The URL comes from node properties, so this reaches whichever Derby database the current
        // home names.
        String url = EnvironmentProvider.getInstance().getNodeProperties().getValue("mc.database.url");
        return DriverManager.getConnection(url, "mc", "mc");
    }

    /**
     * Every value is bound with setString, so a null argument binds SQL NULL, as the null-value
     * test in ClusterPropertiesTest needs.
     */
    static void execute(String sql, String... values) throws SQLException {
        try (Connection connection = openDerby(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    static ListAppender<ILoggingEvent> captureLogs(String loggerName) {
        Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
        // INFO is set so info messages reach the appender even if the configured level is higher.
        logger.setLevel(Level.INFO);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        return appender;
    }
}
