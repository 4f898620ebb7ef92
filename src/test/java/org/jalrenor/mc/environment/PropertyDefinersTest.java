/*
 * Tests the two logback property definers by running a Joran configuration built from define
 * elements on a fresh LoggerContext and reading its properties. logsDir becomes the absolute
 * var/log path of the home. consoleFormat becomes json when enableJsonConsoleLogAppenders is set,
 * otherwise the configured consoleLog format, and jftext when no home is set.
 */
package org.jalrenor.mc.environment;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class PropertyDefinersTest {

    private static final String LOGS_DEFINE = "<define scope=\"context\" name=\"logsDir\" class=\"org.jalrenor.mc.environment.JfmcLogsPropertyDefiner\"/>";
    private static final String FORMAT_DEFINE = "<define scope=\"context\" name=\"consoleFormat\" class=\"org.jalrenor.mc.environment.JfmcFormatPropertyDefiner\"/>";

    @AfterEach
    void clearHome() {
        System.clearProperty("jf.product.home");
    }

    @Test
    void logbackResolvesLogsFolderAndConsoleFormat() throws Exception {
        // The enable flag is written TRUE in upper case and still wins over format: plain.
        Path home = TestHome.create("shared:\n  logging:\n    enableJsonConsoleLogAppenders: TRUE\n    consoleLog:\n      format: plain\n");
        LoggerContext context = configureLogback(LOGS_DEFINE + FORMAT_DEFINE);
        assertEquals(home.resolve("var/log").toAbsolutePath().toString(), context.getProperty("logsDir"));
        assertEquals("json", context.getProperty("consoleFormat"));

        TestHome.create("shared:\n  logging:\n    consoleLog:\n      format: plain\n");
        assertEquals("plain", configureLogback(FORMAT_DEFINE).getProperty("consoleFormat"));

        System.clearProperty("jf.product.home");
        // Reloading with no home leaves the definer without a system.yaml; assumeTrue skips the
        // check when JF_PRODUCT_HOME would supply one.
        EnvironmentProvider.getInstance().reload();
        assumeTrue(System.getenv("JF_PRODUCT_HOME") == null);
        assertEquals("jftext", configureLogback(FORMAT_DEFINE).getProperty("consoleFormat"));
    }

    private static LoggerContext configureLogback(String defines) throws Exception {
        // A new context rather than the global one, so the defines do not change the test run's
        // own logging.
        LoggerContext context = new LoggerContext();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        configurator.doConfigure(new ByteArrayInputStream(("<configuration>" + defines + "</configuration>").getBytes(StandardCharsets.UTF_8)));
        return context;
    }
}
