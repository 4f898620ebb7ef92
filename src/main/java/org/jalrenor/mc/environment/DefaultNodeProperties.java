/*
 * Builds node configuration as an ordered stack of named property layers: a build resource, JVM
 * system properties, environment variables, the config file, the secret manager, the exposed,
 * internal and hidden YAML defaults, and last a small map for product.home. Every layer except
 * that map receives this object as its interpolating properties, so a value can refer to keys from
 * the whole stack. The constructor builds the stack at once, so the paths provider must be stored
 * before addLayers runs. Reloads, the join and master keys and the master key file all go through
 * the config file layer.
 */
package org.jalrenor.mc.environment;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.environment.formats.Format;
import org.jalrenor.mc.environment.secrets.SecretManagerProperties;

@Slf4j
public class DefaultNodeProperties extends LayeredProperties implements NodeProperties {

    /**
     * A name is sensitive when it ends with one of these; endsWith is case-sensitive, so
     * "db.password" matches but "db.Password" does not.
     */
    private static final Set<String> SENSITIVE_PROPERTIES_SUFFIX = Set.of("password", "masterKey", "joinKey");
    static final String BUILD_PROPERTIES_LAYER_NAME = "BUILD";
    static final String SYSTEM_OVERRIDE_PROPERTIES_LAYER_NAME = "SYSTEM";
    static final String ENVIRONMENT_OVERRIDE_PROPERTIES_LAYER_NAME = "ENVIRONMENT";
    static final String FILE_PROPERTIES_LAYER_NAME = "CONFIG-FILE";
    static final String EXPOSED_COMMON_PROPERTIES_LAYER_NAME = "DEFAULTS";
    private static final String INTERNAL_PROPERTIES_LAYER_NAME = "DEFAULTS-INTERNAL";
    static final String HIDDEN_PROPERTIES_LAYER_NAME = "DEFAULTS-HIDDEN";
    static final String AWS_SECRETS_LAYER_NAME = "AWS-SECRETS";
    private static final String WORKAROUND_PROPERTIES_LAYER_NAME = "WORKAROUND";
    private final SystemConfigPathsProvider systemConfigPathsProvider;


    /**
     * @param systemConfigPathsProvider Abstracts resolution of extra properties file names/formats.
     */
    DefaultNodeProperties(SystemConfigPathsProvider systemConfigPathsProvider) {
        // Assigned before addLayers because the config file layer asks this provider for its path.
        this.systemConfigPathsProvider = systemConfigPathsProvider;
        addLayers();
    }

    @Override
    public boolean isSensitive(String name) {
        // Example: "node.joinKey" ends with "joinKey" and gives true, while "joinKeyPath" gives
        // false.
        return SENSITIVE_PROPERTIES_SUFFIX.stream().anyMatch(suffix -> name.endsWith(suffix));
    }

    @Override
    public Set<String> sensitiveSuffixes() {
        return SENSITIVE_PROPERTIES_SUFFIX;
    }

    /**
     * Layers are registered in exactly this order. The constructor calls this method, so a
     * subclass override runs before the subclass's own fields are set.
     */
    protected void addLayers() {
        addLayer(BUILD_PROPERTIES_LAYER_NAME, new ResourceProperties("/configuration/system-build.properties", Format.properties(), this));
        addLayer(SYSTEM_OVERRIDE_PROPERTIES_LAYER_NAME, new SystemProperties(this));
        addLayer(ENVIRONMENT_OVERRIDE_PROPERTIES_LAYER_NAME, new EnvironmentProperties(this));
        addLayer(FILE_PROPERTIES_LAYER_NAME, new JfrogSystemFileProperties(systemConfigPathsProvider.getConfigFile(this), false, this));
        addLayer(AWS_SECRETS_LAYER_NAME, new SecretManagerProperties(this));
        addLayer(EXPOSED_COMMON_PROPERTIES_LAYER_NAME, new ResourceProperties("/configuration/system-exposed.yaml", Format.yaml(), this));
        addLayer(INTERNAL_PROPERTIES_LAYER_NAME, new ResourceProperties("/configuration/system-internal.yaml", Format.yaml(), this));
        addLayer(HIDDEN_PROPERTIES_LAYER_NAME, new ResourceProperties("/configuration/system-hidden.yaml", Format.yaml(), this));
        // This map gets no interpolating properties of its own.
        MapProperties workaroundProperties = new MapProperties();
        // JfmcFileSystem.getLayout reads product.home as the home directory, so this entry ties it
        // to the jf.product.home key.
        workaroundProperties.addProperty("product.home", "${jf.product.home}");
        addLayer(WORKAROUND_PROPERTIES_LAYER_NAME, workaroundProperties);
    }


    @Override
    public Properties getHiddenDefaultsLayer() {
        return getLayer(HIDDEN_PROPERTIES_LAYER_NAME);
    }

    @Override
    public Properties getInternalDefaultsLayer() {
        return getLayer(INTERNAL_PROPERTIES_LAYER_NAME);
    }

    @Override
    public Properties getExposedDefaultsLayer() {
        return getLayer(EXPOSED_COMMON_PROPERTIES_LAYER_NAME);
    }

    @Override
    public Properties getConfigFileLayer() {
        return getLayer(FILE_PROPERTIES_LAYER_NAME);
    }

    @Override
    public Properties getBuildPropertiesLayer() {
        return getLayer(BUILD_PROPERTIES_LAYER_NAME);
    }

    @Override
    public Properties getSystemLayer() {
        return getLayer(SYSTEM_OVERRIDE_PROPERTIES_LAYER_NAME);
    }

    @Override
    public Properties getEnvironmentLayer() {
        return getLayer(ENVIRONMENT_OVERRIDE_PROPERTIES_LAYER_NAME);
    }

    @Override
    public final void reload() {
        // Only the config file layer is reread; every other layer keeps what it loaded at
        // construction.
        getConfigFileLayerImpl().reload();
    }

    public final void reloadWith(Map<String, String> testProperties) {
        // Same as reload, but passes the given map to the config file layer's reload.
        getConfigFileLayerImpl().reload(testProperties);
    }

    private JfrogSystemFileProperties getConfigFileLayerImpl() {
        // Relies on addLayers having registered a JfrogSystemFileProperties under CONFIG-FILE; a
        // subclass that puts another type there gets a ClassCastException here and in every
        // caller.
        return (JfrogSystemFileProperties) getConfigFileLayer();
    }

    @Override
    public Set<String> getExposedPropertyNames() {
        // Only names from system-exposed.yaml count as exposed, whatever other layers define.
        return getExposedDefaultsLayer().names();
    }

    @Override
    public void logProperties() {
        // Only the exposed layer is logged with the flag set to true.
        logProperties("System Configuration", EXPOSED_COMMON_PROPERTIES_LAYER_NAME, true);
        logProperties("System Configuration (Internal)", INTERNAL_PROPERTIES_LAYER_NAME, false);
        logProperties("System Configuration (Hidden)", HIDDEN_PROPERTIES_LAYER_NAME, false);
    }

    @Override
    public Optional<String> getJoinKey() {
        return getConfigFileLayerImpl().getJoinKey();
    }

    @Override
    public Optional<String> getMasterKey() {
        return getConfigFileLayerImpl().getMasterKey();
    }

    @Override
    public File getMasterKeyFile() {
        return getConfigFileLayerImpl().getMasterKeyFile();
    }

    @Override
    public Optional<String> getEnvironmentalProperty(String name) {
        // The name is converted first, so "jf.product.home" is looked up as JF_PRODUCT_HOME.
        return ((EnvironmentProperties) getEnvironmentLayer()).getProperty(name);
    }
}
