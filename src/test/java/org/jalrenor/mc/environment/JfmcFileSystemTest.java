/*
 * Tests JfmcFileSystem on a temporary home. createDirectoriesIfNeeded makes the var folders and
 * clears work/mc/temp. copyCommentedOutApplicationYamlTemplate writes a classpath template into
 * bootstrap/mc with its content commented out, keeping an already commented line as it is. The
 * layout resolves logs, data, etc and work paths under var.
 */
package org.jalrenor.mc.environment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JfmcFileSystemTest {

    @AfterEach
    void clearHome() {
        System.clearProperty("jf.product.home");
    }

    @Test
    void createsFoldersAndWritesCommentedOutTemplate() throws Exception {
        Path home = TestHome.create("mc:\n  port: 1\n");
        Path var = home.resolve("var");
        JfmcFileSystem fileSystem = EnvironmentProvider.getInstance().getJfmcFileSystem();
        JfmcFileSystemLayout.VarFs layout = fileSystem.getLayout().var();
        Path leftOver = var.resolve("work/mc/temp/left-over");
        Files.createDirectories(leftOver.getParent());
        Files.writeString(leftOver, "x");

        fileSystem.createDirectoriesIfNeeded();
        fileSystem.copyCommentedOutApplicationYamlTemplate("/application-template.yaml");

        assertEquals(var.resolve("log"), layout.logs());
        assertEquals(var.resolve("data/mc/db"), layout.data("db"));
        assertEquals(var.resolve("etc/system.yaml"), layout.etc().systemYaml());
        assertEquals(var.resolve("work/mc/temp/x"), layout.work().temp("x"));
        for (String folder : List.of("bootstrap/mc", "etc/mc", "work/mc/temp", "backup/mc")) {
            assertTrue(Files.isDirectory(var.resolve(folder)), folder);
        }
        assertTrue(Files.notExists(leftOver));
        assertEquals(List.of("# server:", "#   port: 8080", "  # already commented"),
                Files.readAllLines(var.resolve("bootstrap/mc/application.yaml.template")));
        // An absolute name given to work throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> layout.work("/etc"));
    }
}
