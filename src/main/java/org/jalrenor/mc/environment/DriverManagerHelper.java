/*
 * Opens a JDBC connection through DriverManager with the datasource's URL, username and password;
 * the caller must close it.
 */
package org.jalrenor.mc.environment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import lombok.experimental.UtilityClass;

@UtilityClass
class DriverManagerHelper {

    static Connection openConnection(DatasourceConfigurationProperties configurationProperties) throws SQLException {
        return DriverManager.getConnection(configurationProperties.getJdbcUrl(),
                configurationProperties.getUsername(),
                configurationProperties.getPassword());
    }


}
