/*
 * Resolves etc/system.yaml against the var path derived from the default node properties.
 */
package org.jalrenor.mc.environment;

import java.nio.file.Path;

class SystemConfigPathsProvider {

    Path getConfigFile(NodeProperties defaultNodeProperties) {
        final Path varPath = InstallerVariablesProvider.getVarPathOrFail(defaultNodeProperties);

        return varPath.resolve("etc/system.yaml");
    }
}
