/*
 * Cluster-wide properties stored in the mc_cluster_properties table, split by visibility into
 * three JDBC-backed layers named DATABASE, DATABASE-INTERNAL and DATABASE-HIDDEN. Construction
 * runs a fixed sequence. First, values from the application YAML file are written into existing
 * table rows and the file is deleted. Then the layers are registered, the two certificate
 * properties are encrypted in place in the table, and the layers are reloaded. Reads of those
 * certificate properties are decrypted after interpolation, so callers get plain text while the
 * table holds cipher text.
 */
package org.jalrenor.mc.environment;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Deque;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.common.security.CryptoHelperAes;
import org.jalrenor.mc.environment.formats.Format;
import org.jalrenor.security.crypto.EncryptionWrapper;

@Slf4j
public class DefaultClusterProperties extends LayeredProperties implements ClusterProperties {

    private static final String HIDDEN_PROPERTIES_LAYER_NAME = "DATABASE-HIDDEN";
    private static final String INTERNAL_PROPERTIES_LAYER_NAME = "DATABASE-INTERNAL";
    private static final String EXPOSED_PROPERTIES_LAYER_NAME = "DATABASE";
    /**
     * The visibility is formatted into the SQL text, so each layer's query is fixed when the layer
     * is created.
     */
    private static final String SELECT_SETTINGS_SQL = "SELECT property_key, property_value FROM mc_cluster_properties WHERE visibility='%s'";
    /**
     * Updates only, so a key with no existing row changes nothing.
     */
    private static final String UPDATE_SETTING_SQL = "UPDATE mc_cluster_properties SET property_value=? WHERE property_key=?";

    /**
     * Names in this set are encrypted in the table and decrypted by getValue, and isSensitive
     * reports exactly these names.
     */
    private static final Set<String> SENSITIVE_PROPERTY_NAMES = Set.of(
            ClusterPropertyNames.ELASTIC_SG_CLIENT_CERTIFICATE,
            ClusterPropertyNames.ELASTIC_SG_TRUST_CERTIFICATE
    );

    private final DatasourceConfigurationProperties datasourceConfigurationProperties;
    private final EncryptionWrapper encryptionWrapper;
    private final JfmcFileSystem jfmcFileSystem;

    DefaultClusterProperties(NodeProperties nodeProperties, EncryptionWrapper encryptionWrapper,
                             JfmcFileSystem jfmcFileSystem) {
        this.datasourceConfigurationProperties = new DatasourceConfigurationProperties(nodeProperties);
        this.encryptionWrapper = encryptionWrapper;
        this.jfmcFileSystem = jfmcFileSystem;
        // Runs the whole import, registration, encryption and reload sequence, so constructing
        // this object writes to the database and may delete the YAML file.
        addLayers();
    }

    private void addLayers() {
        try {
            // The import comes before encryption, so certificate values taken from the file are
            // encrypted during the same construction.
            importClusterPropertiesFromFile();
        } catch (SQLException | IOException e) {
            throw new PropertyImportException(e);
        }

        // Each layer is given this object. The names registered here are the keys that the layer
        // getters, reload and logProperties look up.
        addLayer(EXPOSED_PROPERTIES_LAYER_NAME, new JdbcProperties(
                datasourceConfigurationProperties,
                String.format(SELECT_SETTINGS_SQL, PropertyVisibility.EXPOSED),
                this));

        addLayer(INTERNAL_PROPERTIES_LAYER_NAME, new JdbcProperties(
                datasourceConfigurationProperties,
                String.format(SELECT_SETTINGS_SQL, PropertyVisibility.INTERNAL),
                this));

        addLayer(HIDDEN_PROPERTIES_LAYER_NAME, new JdbcProperties(
                datasourceConfigurationProperties,
                String.format(SELECT_SETTINGS_SQL, PropertyVisibility.HIDDEN),
                this));

        try {
            // Runs after all three layers are registered, because it reads each layer to find the
            // values to rewrite.
            encryptClusterPropertiesSecrets();
        } catch (SQLException sqle) {
            throw new PropertyEncryptionException(sqle);
        }
        // Runs last, after the import and encryption writes.
        reload();
    }

    private void importClusterPropertiesFromFile() throws SQLException, IOException {

        FileProperties clusterPropertiesFile = new FileProperties(jfmcFileSystem.getApplicationYaml(), false, false, Format.yaml(), null);
        java.util.Properties propertiesToImport = clusterPropertiesFile.asNativeProperties(clusterPropertiesFile.names(), false, false);
        // An empty file leaves the table untouched and the file in place.
        if (propertiesToImport.isEmpty()) {
            return;
        }

        log.info("Importing cluster properties from '{}'...", jfmcFileSystem.getApplicationYaml());
        // If any update fails, the exception is thrown before deleteClusterPropertiesFiles, so the
        // file stays and the import runs again on the next construction.
        try (Connection connection = DriverManagerHelper.openConnection(datasourceConfigurationProperties);
             PreparedStatement statement = connection.prepareStatement(UPDATE_SETTING_SQL)) {
            for (String propertyName : propertiesToImport.stringPropertyNames()) {
                statement.setString(1, propertiesToImport.getProperty(propertyName));
                statement.setString(2, propertyName);
                statement.execute();
                log.info("Imported cluster property '{}'.", propertyName);
            }
        }
        jfmcFileSystem.deleteClusterPropertiesFiles();
        log.info("Imported and suppressed cluster properties file '{}'.", jfmcFileSystem.getApplicationYaml());
    }


    @Override
    public final Properties getHiddenPropertiesLayer() {
        return getLayer(HIDDEN_PROPERTIES_LAYER_NAME);
    }

    @Override
    public Properties getInternalPropertiesLayer() {
        return getLayer(INTERNAL_PROPERTIES_LAYER_NAME);
    }

    @Override
    public final Properties getExposedPropertiesLayer() {
        return getLayer(EXPOSED_PROPERTIES_LAYER_NAME);
    }

    @Override
    public final void reload() {
        // Each cast holds because addLayers registers JdbcProperties under all three names.
        log.debug("Reloading cluster properties...");
        ((JdbcProperties) getHiddenPropertiesLayer()).reload();
        ((JdbcProperties) getInternalPropertiesLayer()).reload();
        ((JdbcProperties) getExposedPropertiesLayer()).reload();
    }

    private void encryptClusterPropertiesSecrets() throws SQLException {
        encryptDatabaseLayer(getExposedPropertiesLayer());
        encryptDatabaseLayer(getInternalPropertiesLayer());
        encryptDatabaseLayer(getHiddenPropertiesLayer());
    }

    private String encryptSecret(String secret) {
        return CryptoHelperAes.encryptIfNeeded(encryptionWrapper, secret);
    }

    private void encryptDatabaseLayer(Properties properties) throws SQLException {
        // Compares the layer's exported values before and after encryption, and writes back only
        // rows whose value the encryptor changed. A layer with nothing to change still opens a
        // connection but issues no update.
        PropertiesEncryptor propertiesEncryptor = new PropertiesEncryptor(SENSITIVE_PROPERTY_NAMES, this::encryptSecret);
        java.util.Properties originalProperties = properties.asNativeProperties();
        java.util.Properties encryptedProperties = propertiesEncryptor.encrypt(originalProperties);
        try (Connection connection = DriverManagerHelper.openConnection(datasourceConfigurationProperties);
             PreparedStatement statement = connection.prepareStatement(UPDATE_SETTING_SQL)) {
            for (String propertyName : originalProperties.stringPropertyNames()) {
                if (!originalProperties.getProperty(propertyName).equals(encryptedProperties.getProperty(propertyName))) {
                    statement.setString(1, encryptedProperties.getProperty(propertyName));
                    statement.setString(2, propertyName);
                    statement.execute();
                }
            }
        }
    }

    @Override
    public boolean isSensitive(String name) {
        return SENSITIVE_PROPERTY_NAMES.contains(name);
    }

    @Override
    protected String getValue(Deque<String> interpolatedNames, String name) {
        // Decryption is applied to the fully interpolated value, only for names in
        // SENSITIVE_PROPERTY_NAMES, using the same encryptionWrapper that encrypted the stored
        // values.
        String value = super.getValue(interpolatedNames, name);
        if (isSensitive(name)) {
            return CryptoHelperAes.decryptIfNeeded(encryptionWrapper, value);
        }
        return value;
    }

    @Override
    public void logProperties() {
        // One log section per layer, in exposed, internal, hidden order.
        logProperties("Cluster Configuration", EXPOSED_PROPERTIES_LAYER_NAME, true);
        logProperties("Cluster Configuration (Internal)", INTERNAL_PROPERTIES_LAYER_NAME, false);
        logProperties("Cluster Configuration (Hidden)", HIDDEN_PROPERTIES_LAYER_NAME, false);
    }

}
