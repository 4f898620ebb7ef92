package org.jalrenor.mc.environment;

import ch.qos.logback.core.PropertyDefinerBase;

/**
 * Returns the absolute path to the logs directory of JFMC.
 */
public class JfmcLogsPropertyDefiner extends PropertyDefinerBase {
    @Override
    public String getPropertyValue() {
        // Absolute path, so a relative log directory is resolved against the process working
        // directory.
        return EnvironmentProvider.getInstance().getJfmcFileSystem().getLayout()
                .var().logs().toFile().getAbsolutePath();
    }
}
