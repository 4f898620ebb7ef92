/*
 * Reads database connection settings from node properties and turns the configured URL into a JDBC
 * URL that carries a 30-minute query or socket timeout suited to the driver. getJdbcUrl first adds
 * a missing 'jdbc:' prefix, then uses the driver class name to choose how the timeout is attached.
 * Timeout values already present in the URL are kept.
 */
package org.jalrenor.mc.environment;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DatasourceConfigurationProperties {

    /**
     * 1800 seconds. MariaDB and Oracle get it as 1,800,000 milliseconds, while PostgreSQL and SQL
     * Server get it in seconds.
     */
    private static final int QUERY_TIMEOUT_SEC = 30 * 60;

    private final NodeProperties nodeProperties;

    public String getJdbcUrl() {
        String databaseUrl = nodeProperties.getValue("mc.database.url");
        if (!databaseUrl.startsWith("jdbc:")) {
            databaseUrl = "jdbc:" + databaseUrl;
        }
        String driver = getDriverClassName();

        databaseUrl = queryTimeout(driver, databaseUrl);

        return databaseUrl;
    }

    private static String queryTimeout(final String driver, String databaseUrl) {
        switch (driver) {
            case "org.mariadb.jdbc.Driver":
                return socketTimeoutAsQueryParameter(databaseUrl, QUERY_TIMEOUT_SEC * 1000);
            case "org.postgresql.Driver":
                return socketTimeoutAsQueryParameter(databaseUrl, QUERY_TIMEOUT_SEC); // seconds
            case "oracle.jdbc.OracleDriver":
                // Oracle's timeout is a JVM-wide system property rather than a URL parameter. It
                // is set only when absent, so a value given at startup wins and applies to every
                // Oracle connection in the process.
                if (System.getProperty("oracle.jdbc.ReadTimeout") == null) {
                    System.setProperty("oracle.jdbc.ReadTimeout", String.valueOf(QUERY_TIMEOUT_SEC * 1000));
                }
                return databaseUrl;
            case "com.mysql.jdbc.Driver":
            case "com.mysql.cj.jdbc.Driver":
               // MySQL reads MAX_EXECUTION_TIME in milliseconds: 1,800,000.
               return maxExecutionTimeOfSessionVariableAsQueryParameter(databaseUrl);
            case "com.microsoft.sqlserver.jdbc.SQLServerDriver":
                // SQL Server separates URL properties with ';', so the timeout is appended in that
                // form unless the URL already names one.
                if (!databaseUrl.contains("queryTimeout=")) {
                    return databaseUrl + ";queryTimeout=" + QUERY_TIMEOUT_SEC;
                }
                return databaseUrl;
            case "org.apache.derby.jdbc.EmbeddedDriver":
                return databaseUrl;
            // Any driver not listed, including a misspelled class name, stops URL building with a
            // ConfigurationException.
            default:
                throw new ConfigurationException("unknown database driver is used: " + driver);
        }
    }

    /**
     * %3D is the URL-encoded '='. Example: '...?sessionVariables=sql_mode%3DX' becomes
     * '...?sessionVariables=MAX_EXECUTION_TIME%3D1800000;sql_mode%3DX', with the new entry placed
     * first in the list.
     */
    private static String maxExecutionTimeOfSessionVariableAsQueryParameter(String databaseUrl) {
        // Check if the MAX_EXECUTION_TIME parameter already exists in any sessionVariables parameter
        if (databaseUrl.matches(".+[?&]sessionVariables=.*MAX_EXECUTION_TIME%3D\\d+.*")) {
            return databaseUrl;
        }

        // Check if sessionVariables parameter already exists
        if (databaseUrl.contains("sessionVariables=")) {
            // Add MAX_EXECUTION_TIME parameter to existing sessionVariables parameter
            return databaseUrl.replaceFirst("sessionVariables=", "sessionVariables=MAX_EXECUTION_TIME%3D" + QUERY_TIMEOUT_SEC * 1000 + ";");
        } else {
            // Add sessionVariables parameter to query parameter
            if (databaseUrl.contains("?")) {
                return databaseUrl + "&sessionVariables=MAX_EXECUTION_TIME%3D" + QUERY_TIMEOUT_SEC * 1000;
            } else {
                return databaseUrl + "?sessionVariables=MAX_EXECUTION_TIME%3D" + QUERY_TIMEOUT_SEC * 1000;
            }
        }
    }

    private static String socketTimeoutAsQueryParameter(String databaseUrl, int val) {
        // Check if the socketTimeout parameter already exists in the URL
        if (databaseUrl.matches(".+[?&]socketTimeout=\\d+.*")) {
            return databaseUrl;
        }

        if (databaseUrl.contains("?")) {
            return databaseUrl + "&socketTimeout=" + val;
        } else {
            return databaseUrl + "?socketTimeout=" + val;
        }
    }

    public String getUsername() {
        return nodeProperties.getValue("mc.database.username");
    }

    public DatabaseType getDatabaseType() {
        return DatabaseType.of(nodeProperties.getValue("mc.database.type"));
    }

    public String getPassword() {
        return nodeProperties.getValue("mc.database.password");
    }

    public String getDriverClassName() {
        return nodeProperties.getValue("mc.database.driver");
    }

    public int getMaxOpenConnections() {
        // Integer.parseInt throws NumberFormatException if the configured value is not a plain
        // integer.
        return Integer.parseInt(nodeProperties.getValue("mc.database.maxOpenConnections"));
    }

    public int getIdGeneratorMaxOpenConnections() {
        return Integer.parseInt(nodeProperties.getValue("mc.idgenerator.maxOpenConnections"));
    }
}
