/*
 * Supported database kinds, each tied to the lowercase type name used in configuration.
 */
package org.jalrenor.mc.environment;

import java.util.Arrays;

import javax.annotation.Nonnull;

import lombok.Getter;

@Getter
public enum DatabaseType {
    POSTGRESQL("postgresql"),
    DERBY("derby"),
    ORACLE("oracle"),
    MYSQL("mysql"),
    MARIADB("mariadb"),
    MSSQL("mssql");

    private final String typeName;

    DatabaseType(@Nonnull String typeName) {
        this.typeName = typeName;
    }

    @Nonnull
    public static DatabaseType of(@Nonnull String typeName) {
        // Exact, case-sensitive match on typeName. 'PostgreSQL' or an unknown name throws
        // IllegalArgumentException rather than returning null.
        return Arrays.stream(DatabaseType.values())
                .filter(dbType -> dbType.typeName.equals(typeName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unsupported database type: " + typeName));
    }
}
