package org.jalrenor.mc.environment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JdbcProperties extends AbstractProperties {

    private final PropertiesDatabaseProvider propertiesDatabaseProvider;
    private final java.util.Properties properties;

    /**
     * @param datasourceConfigurationProperties <b>NOT</b> interpolated and cannot reference other properties.
     * @param selectQuery                       query to execute on the resolved datasource to retrieve properties.
     * @param interpolatingProperties           Optional other properties used for interpolation.
     */
    JdbcProperties(DatasourceConfigurationProperties datasourceConfigurationProperties, String selectQuery, @Nullable Properties interpolatingProperties) {
        this(new PropertiesDatabaseProvider(datasourceConfigurationProperties, selectQuery), interpolatingProperties);
    }

    /**
     * Loads the properties through the given {@link PropertiesDatabaseProvider}.
     *
     * @param interpolatingProperties Optional other properties used for interpolation.
     */
    JdbcProperties(PropertiesDatabaseProvider propertiesDatabaseProvider, @Nullable Properties interpolatingProperties) {
        // The database is queried before construction completes.
        super(interpolatingProperties);
        this.propertiesDatabaseProvider = propertiesDatabaseProvider;
        this.properties = new java.util.Properties();
        this.loadFromDatabase();
    }

    private void loadFromDatabase() {
        java.util.Properties newProperties = this.propertiesDatabaseProvider.getPropertiesFromDatabase();
        if (newProperties != null) {
            applyChanges(newProperties);
        }
    }

    private void applyChanges(java.util.Properties newProperties) {
        for (Object previousKey : this.properties.keySet()) {
            if (!newProperties.containsKey(previousKey)) {
                this.properties.remove(previousKey);
            }
        }
        for (Map.Entry<Object, Object> newEntry : newProperties.entrySet()) {
            String oldValue = this.properties.getProperty((String) newEntry.getKey());
            // Only entries whose value differs from the cached one are written.
            if (!Objects.equals(oldValue, newEntry.getValue())) {
                this.properties.put(newEntry.getKey(), newEntry.getValue());
            }
        }
    }

    public final void reload() {
        this.loadFromDatabase();
    }

    @Override
    protected Optional<String> getProperty(String name) {
        return Optional.ofNullable(this.properties.getProperty(name));
    }

    @Override
    public Set<String> names() {
        return this.properties.stringPropertyNames();
    }

    /**
     * Reads every row of selectQuery, or yields null when the query fails. The result must have
     * property_key and property_value columns.
     */
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    static class PropertiesDatabaseProvider {

        private final DatasourceConfigurationProperties datasourceConfigurationProperties;
        private final String selectQuery;

        @Nullable
        java.util.Properties getPropertiesFromDatabase() {
            final java.util.Properties newProperties = new java.util.Properties();

            try (Connection connection = DriverManagerHelper.openConnection(this.datasourceConfigurationProperties);
                 Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery(this.selectQuery)) {

                // Rows that repeat a key overwrite earlier ones, so the last row wins. A row with a
                // null value is left out.
                while (rs.next()) {
                    String key = rs.getString("property_key");
                    String value = rs.getString("property_value");
                    if (value != null) {
                        newProperties.put(key, value);
                    }
                }
            } catch (SQLException e) {
                log.warn("Unable to query database {}; matching resource properties keep their loaded values.", datasourceConfigurationProperties.getJdbcUrl(), e);
                return null;
            }
            return newProperties;
        }
    }
}
