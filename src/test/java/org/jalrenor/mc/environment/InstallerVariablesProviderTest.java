/*
 * Tests that InstallerVariablesProvider.getHomePathOrFail takes the home from the jf.product.home
 * JVM property, and throws IllegalStateException when no home is set.
 */
package org.jalrenor.mc.environment;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class InstallerVariablesProviderTest {

    @Test
    void jvmPropertyGivesTheHomeAndNeitherFails() {
        System.setProperty("jf.product.home", "/opt/mc");
        assertEquals(Path.of("/opt/mc"), InstallerVariablesProvider.getHomePathOrFail());

        System.clearProperty("jf.product.home");
        // If JF_PRODUCT_HOME is set it would supply a home, so the failing case is skipped rather
        // than failed.
        assumeTrue(System.getenv("JF_PRODUCT_HOME") == null);
        assertThrows(IllegalStateException.class, InstallerVariablesProvider::getHomePathOrFail);
    }
}
