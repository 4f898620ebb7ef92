/*
 * Builds a HikariCP connection pool. The URL, credentials and maximum pool size come from
 * DatasourceConfigurationProperties, and the other pool settings are fixed here.
 */
package org.jalrenor.mc.environment;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import lombok.experimental.UtilityClass;

@UtilityClass
public class DatasourceFactory {

    private static final String TRANSACTION_READ_COMMITTED = "TRANSACTION_READ_COMMITTED";

    public static DataSource create(DatasourceConfigurationProperties configurationProperties) {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(configurationProperties.getJdbcUrl());
        config.setUsername(configurationProperties.getUsername());
        config.setPassword(configurationProperties.getPassword());

        config.setMaximumPoolSize(configurationProperties.getMaxOpenConnections());
        // Keeps at least one idle connection. Idle connections beyond that close after five
        // minutes, every connection is replaced after thirty, and a caller waits up to two minutes
        // for a free one.
        config.setMinimumIdle(1);

        config.setTransactionIsolation(TRANSACTION_READ_COMMITTED);

        config.setMaxLifetime(TimeUnit.MINUTES.toMillis(30));

        config.setIdleTimeout(TimeUnit.MINUTES.toMillis(5));

        config.setConnectionTimeout(TimeUnit.SECONDS.toMillis(120));

        return new HikariDataSource(config);
    }
}
