package org.jalrenor.mc.environment;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
        EnvironmentProvider.getInstance().reload();
        return home;
    }

    static ListAppender<ILoggingEvent> captureLogs(String loggerName) {
        Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
        logger.setLevel(Level.INFO);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        return appender;
    }
}
