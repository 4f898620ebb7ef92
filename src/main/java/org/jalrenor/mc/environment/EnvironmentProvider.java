/*
 * Keeps one process-wide provider that lazily builds and caches the node properties, encryption
 * wrapper, file system helper and cluster properties. Cluster properties need the other three, so
 * the first getClusterProperties call builds any of them not yet built. reload only clears the
 * caches; each object is rebuilt on its next getter call.
 */
package org.jalrenor.mc.environment;

import com.jalrenor.sysconf.SysConfig;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.security.crypto.EncryptionWrapper;
import org.jalrenor.security.crypto.EncryptionWrapperFactory;

/**
 * Utility to provide the effective node and cluster properties (top-level grouping of configuration properties).
 */
@Slf4j
public class EnvironmentProvider {

    private static final EnvironmentProvider instance= new EnvironmentProvider();

    private DefaultNodeProperties nodeProperties;
    private DefaultClusterProperties clusterProperties;
    private EncryptionWrapper encryptionWrapper;
    private JfmcFileSystem jfmcFileSystem;

    public EncryptionWrapper getEncryptionWrapper() {
        // With no master key the wrapper stays null, so each later call tries to read the key
        // again.
        if (encryptionWrapper == null) {
            this.encryptionWrapper = getNodeProperties().getMasterKey()
                    .map(EncryptionWrapperFactory::aesKeyWrapperFromString)
                    .orElse(null);
        }

        return encryptionWrapper;
    }

    public DefaultNodeProperties getNodeProperties() {
        if (nodeProperties == null) {
            nodeProperties = createNodeProperties();
        }
        return nodeProperties;
    }

    public DefaultClusterProperties getClusterProperties() {
        if (clusterProperties == null) {
            clusterProperties = createClusterProperties();
        }
        return clusterProperties;
    }

    public JfmcFileSystem getJfmcFileSystem() {
        if (jfmcFileSystem == null) {
            jfmcFileSystem = createJfmcFileSystem();
        }
        return jfmcFileSystem;
    }

    public SysConfig getSysConfig() {
        return ((JfrogSystemFileProperties) getNodeProperties().getConfigFileLayer()).getSysConfig();
    }

    /**
     * Callers that already hold the old objects keep using them; only later getter calls see new
     * ones.
     */
    public void reload() {
        nodeProperties = null;
        clusterProperties = null;
        encryptionWrapper = null;
        jfmcFileSystem = null;
    }

    private DefaultNodeProperties createNodeProperties() {
        return new DefaultNodeProperties(new SystemConfigPathsProvider());
    }

    private JfmcFileSystem createJfmcFileSystem() {
        return new JfmcFileSystem(getNodeProperties());
    }

    private DefaultClusterProperties createClusterProperties() {
        // Evaluating these arguments creates the node properties, then the wrapper, then the file
        // system if they are not cached yet.
        return new DefaultClusterProperties(
                getNodeProperties(),
                getEncryptionWrapper(),
                getJfmcFileSystem());
    }

    public static EnvironmentProvider getInstance() {
        return instance;
    }
}
