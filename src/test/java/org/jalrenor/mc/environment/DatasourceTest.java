/*
 * Tests DatasourceConfigurationProperties and DatasourceFactory. The first test inserts a
 * MapProperties layer ahead of all other node property layers and rewrites the driver and url in
 * it. It checks that getJdbcUrl appends each driver's query time limit unless the URL already sets
 * one. The second test builds a Hikari pool on an in-memory Derby home and runs one query through
 * it.
 */
package org.jalrenor.mc.environment;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatasourceTest {

    private final EnvironmentProvider provider = EnvironmentProvider.getInstance();

    @AfterEach
    void clearHome() {
        System.clearProperty("jf.product.home");
    }

    @Test
    void jdbcUrlCarriesEachDriversQueryLimit() throws Exception {
        TestHome.create("mc:\n  port: 1\n");
        DefaultNodeProperties nodeProperties = provider.getNodeProperties();
        MapProperties database = new MapProperties();
        // The test relies on later addProperty calls on this layer being seen through
        // nodeProperties, so one DatasourceConfigurationProperties serves every row of the table
        // below.
        nodeProperties.insertLayerFirst("TEST", database);
        DatasourceConfigurationProperties datasource = new DatasourceConfigurationProperties(nodeProperties);
        // Each row holds a driver, a configured URL and the expected URL, and every added limit is
        // 30 minutes in that driver's unit. PostgreSQL and SQL Server use 1800 seconds; MariaDB
        // socketTimeout and MySQL MAX_EXECUTION_TIME use 1800000 milliseconds. The rows also show
        // four rules: the missing jdbc: prefix is added, an existing socketTimeout or queryTimeout
        // is kept, MariaDB appends with & after an existing query, and MySQL puts the limit first
        // in sessionVariables, joined to existing ones by ';'.
        String[][] driverUrlExpected = {
                {"org.postgresql.Driver", "postgresql://h/mc", "jdbc:postgresql://h/mc?socketTimeout=1800"},
                {"org.postgresql.Driver", "jdbc:postgresql://h/mc?socketTimeout=5", "jdbc:postgresql://h/mc?socketTimeout=5"},
                {"org.mariadb.jdbc.Driver", "jdbc:mariadb://h/mc?useSsl=false", "jdbc:mariadb://h/mc?useSsl=false&socketTimeout=1800000"},
                {"com.mysql.cj.jdbc.Driver", "jdbc:mysql://h/mc", "jdbc:mysql://h/mc?sessionVariables=MAX_EXECUTION_TIME%3D1800000"},
                {"com.mysql.jdbc.Driver", "jdbc:mysql://h/mc?sessionVariables=a%3D1", "jdbc:mysql://h/mc?sessionVariables=MAX_EXECUTION_TIME%3D1800000;a%3D1"},
                {"com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://h;databaseName=mc", "jdbc:sqlserver://h;databaseName=mc;queryTimeout=1800"},
                {"com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://h;queryTimeout=5", "jdbc:sqlserver://h;queryTimeout=5"},
        };
        for (String[] row : driverUrlExpected) {
            database.addProperty("mc.database.driver", row[0]);
            database.addProperty("mc.database.url", row[1]);
            // The configured URL serves as the assertion message, so a failure names the row.
            assertEquals(row[2], datasource.getJdbcUrl(), row[1]);
        }

        // The H2 driver has no rule, so getJdbcUrl throws ConfigurationException, and
        // DatabaseType.of likewise rejects "h2".
        database.addProperty("mc.database.driver", "org.h2.Driver");
        assertThrows(ConfigurationException.class, datasource::getJdbcUrl);
        assertEquals(DatabaseType.MARIADB, DatabaseType.of("mariadb"));
        assertThrows(IllegalArgumentException.class, () -> DatabaseType.of("h2"));
    }

    @Test
    void factoryGivesPooledConnectionsThatAnswer() throws Exception {
        TestHome.createWithDerby("pool");
        DatasourceConfigurationProperties configuration = new DatasourceConfigurationProperties(provider.getNodeProperties());

        try (HikariDataSource dataSource = (HikariDataSource) DatasourceFactory.create(configuration);
             Connection connection = dataSource.getConnection();
             ResultSet resultSet = connection.createStatement().executeQuery("VALUES 1")) {
            assertTrue(resultSet.next());
            assertEquals(1, resultSet.getInt(1));
            // The home's system.yaml sets no pool size, so 100 is the size the factory chooses
            // itself.
            assertEquals(100, dataSource.getMaximumPoolSize());
        }
    }
}
