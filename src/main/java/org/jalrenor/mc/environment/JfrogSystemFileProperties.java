/*
 * Wraps a SysConfig built from a YAML file plus defaults, and answers property lookups from it
 * through AbstractProperties. The constructor calls reload at once, so a SysConfig exists after
 * construction unless both the file parse and the empty-input fallback fail, which leaves
 * sysConfig null. In that null state getProperty and getMasterKey return empty, while getJoinKey,
 * getMasterKeyFile and getSysConfig throw IllegalStateException. Each later reload replaces the
 * held SysConfig.
 */
package org.jalrenor.mc.environment;

import com.jalrenor.sysconf.SysConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.extern.slf4j.Slf4j;

/**
 * A wrapper for JFrog {@link SysConfig} system configuration comprising the configuration file and default values.
 */
@Slf4j
public class JfrogSystemFileProperties extends AbstractProperties {
    /**
     * When true, a file that exists but cannot be read or parsed makes reload throw instead of
     * falling back to defaults.
     */
    private final boolean requireReadable;
    private final Path filePath;
    /**
     * SysConfig built from {@link #filePath} file content and default values
     */
    private SysConfig sysConfig;

    JfrogSystemFileProperties(Path filePath, boolean requireReadable, Properties interpolatingProperties) {
        super(interpolatingProperties);

        this.requireReadable = requireReadable;
        this.filePath = filePath;

        reload();
    }

    public void reload() {
        reload(null);
    }

    /**
     * A missing file gives a defaults-only SysConfig. An existing file is parsed together with the
     * defaults. The no-argument reload passes null for testProperties.
     */
    public void reload(@Nullable Map<String, String> testProperties) {
        if (Files.notExists(filePath)) {
            log.debug("{} file does not exist, switching to defaults.", filePath);
            sysConfig = new SysConfig.Builder().withDefaults(testProperties).build();
        } else {
            try (InputStream inputStream = Files.newInputStream(filePath)) {
                sysConfig = new SysConfig.Builder().withSystemYaml(inputStream).withDefaults(testProperties).build();
            } catch (Exception e) {
                // requireReadable decides whether a broken existing file reaches the caller as an
                // exception or is only logged.
                if (requireReadable) {
                    throw new UnreadablePropertiesFileException(e);
                }
                log.warn("Invalid configuration file '{}' ignored: {}", filePath, e.getMessage(), e);
                // An empty YAML stream is parsed instead, so the defaults still apply even though
                // the file's content is dropped.
                try (InputStream emptyInputStream = new ByteArrayInputStream(new byte[0])) {
                    sysConfig = new SysConfig.Builder().withSystemYaml(emptyInputStream).withDefaults(testProperties).build();
                } catch (Exception ex) {
                    log.error("Configuration initialization failed: {}", ex.getMessage(), ex);
                    // If even the empty-input build fails, sysConfig stays null. Lookups then
                    // return empty and the strict accessors throw.
                    sysConfig = null;
                }
            }
        }
    }

    @Override
    protected Optional<String> getProperty(String name) {
        if (sysConfigInitialized()) {
            return sysConfig.get(name);
        }
        return Optional.empty();
    }

    /**
     * Because this returns no names, a LayeredProperties holding this layer adds nothing from it
     * to its own names(), and logProperties on this layer prints an empty table.
     */
    @Override
    public Set<String> names() {
        // Property names are not enumerated from the system configuration
        return Collections.emptySet();
    }

    /**
     * Throws IllegalStateException when no SysConfig could be built, unlike getMasterKey below,
     * which returns empty in that case.
     */
    Optional<String> getJoinKey() {
        ensureSysConfigInitialized();
        return getSysConfig().helper().getJoinKey();
    }

    Optional<String> getMasterKey() {
        if (sysConfigInitialized()) {
            return getSysConfig().helper().getMasterKey();
        }
        return Optional.empty();
    }

    /**
     * Wraps whatever path string the helper reports in a File, without checking that the file
     * exists.
     */
    File getMasterKeyFile() {
        ensureSysConfigInitialized();
        return new File(getSysConfig().helper().getMasterKeyFile());
    }

    SysConfig getSysConfig() {
        ensureSysConfigInitialized();
        return sysConfig;
    }

    private void ensureSysConfigInitialized() {
        if (!sysConfigInitialized()) {
            throw new IllegalStateException("No system configuration available");
        }
    }

    private boolean sysConfigInitialized() {
        return sysConfig != null;
    }
}
