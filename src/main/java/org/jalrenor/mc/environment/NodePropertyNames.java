/*
 * Holds the dotted property keys used by the node's configuration code as string constants. They
 * are grouped by their first segment: "mc.", "shared.", "jfmc." and a few single-segment keys.
 * When looked up through YamlPropertySet, each dot becomes one nesting level, so "mc.database.url"
 * resolves to the pointer /mc/database/url in a YAML tree. Through JavaPropertiesPropertySet or
 * SystemProperties, the same key is matched as one flat string.
 */
package org.jalrenor.mc.environment;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers change nothing, and an implementing class can use the names unqualified.
 */
public interface NodePropertyNames {
    /**
     * This is a prefix, not a full key; it does not match any entry by itself.
     */
    public static final String JFROG_PROPERTIES_PREFIX = "jf.";
    public static final String MC_VERSION = "mc.version";
    public static final String MC_REVISION = "mc.revision";
    public static final String JFMC_APP_NAME = "mc.app.name";

    public static final String JFMC_PRODUCT_HOME = "product.home";

    /**
     * These keys share the "mc.database" parent, so in YAML they are siblings under one mapping. A
     * "password:" line there matches the password-line pattern that YamlEncryptor rewrites.
     */
    public static final String JFMC_DB_TYPE = "mc.database.type";
    public static final String JFMC_DB_DRIVER = "mc.database.driver";
    public static final String JFMC_DB_PASSWORD = "mc.database.password";
    public static final String JFMC_DB_URL = "mc.database.url";
    public static final String JFMC_DB_USERNAME = "mc.database.username";
    /**
     * Every lookup returns a String, so numeric keys such as this one must be parsed by the
     * caller.
     */
    public static final String JFMC_DB_MAXOPENCONNECTIONS = "mc.database.maxOpenConnections";

    public static final String JFMC_SECURITY_EXPOSE_HEADERS = "mc.security.exposeApplicationHeaders";

    /**
     * The three id generator keys sit under their own "mc.idgenerator" mapping, apart from the
     * database settings.
     */
    public static final String JFMC_IDGENERATOR_STEP = "mc.idgenerator.step";
    public static final String JFMC_IDGENERATOR_MAXRETRIES = "mc.idgenerator.maxRetries";
    public static final String JFMC_IDGENERATOR_MAXOPENCONNECTIONS = "mc.idgenerator.maxOpenConnections";

    public static final String JFMC_DB_SECRETSMANAGERALIAS = "mc.database.secretsManagerAlias";

    public static final String JFMC_LOGGING_CONFIG = "logging.config";

    /**
     * The "jfmc." keys do not start with "mc.", so in YAML they live under a separate top-level
     * "jfmc" mapping.
     */
    public static final String JFMC_REPOSITORY = "jfmc.repository";

    public static final String JFMC_PACKAGE = "jfmc.package";

    public static final String JFMC_OS_VERSION = "jfmc.os.version";

    public static final String JFMC_OS_TYPE = "jfmc.os.type";

    public static final String JFMC_OS_DIST = "jfmc.os.dist";

    public static final String JFMC_DIST = "jfmc.dist";

    public static final String JFMC_CREATE_DATE = "jfmc.create.date";

    public static final String SERVER_PORT = "mc.port";
    public static final String SERVER_CONTEXT_PATH = "mc.contextPath";
    public static final String LOG_WSM_ENABLE = "mc.runMode.wireStubMapping";

    /**
     * The node id key is placed under the top-level "shared" mapping rather than "mc".
     */
    public static final String NODE_ID = "shared.node.id";

    public static final String DEV_MODE = "mc.runMode.dev";
    public static final String STAGING_MODE = "mc.runMode.staging";

    public static final String LOG_ASYNC_INTERNALS = "mc.logging.config.logAsyncInternals";
    public static final String LOG_AUTO_SCAN_PERIOD = "mc.logging.config.autoScanPeriod";
    public static final String BOOTSTRAP_KEYS_TIMEOUT = "shared.security.bootstrapKeysReadTimeoutSecs";

    public static final String SHARED_LOG_FORMAT = "shared.logging.consoleLog.format";
    public static final String SHARED_LOG_ENABLE_JSON_CONSOLE = "shared.logging.enableJsonConsoleLogAppenders";

    /**
     * The literal is split with + only for line length. Both parts are constants, so the key is
     * the single compile-time string
     * "mc.probes.liveness.failOnLongFailingReadiness.failureDurationSecs".
     */
    public static final String FAIL_ON_LONG_FAILING_READINESS_DURATION_SECS = "mc.probes.liveness.failOnLongFailingReadiness" +
            ".failureDurationSecs";
    /**
     * This key shares its parent with the duration key above, so in YAML both are siblings under
     * "failOnLongFailingReadiness".
     */
    public static final String FAIL_ON_LONG_FAILING_READINESS_ENABLED = "mc.probes.liveness.failOnLongFailingReadiness" +
            ".enabled";

    public static final String HA_COMMUNICATION_MAX_ATTEMPTS = "mc.ha.communication.maxAttempts";
    public static final String HA_COMMUNICATION_WAIT_SECS = "mc.ha.communication.waitSecs";
    public static final String MC_TOKEN_REFRESH_THRESHOLD_SECS = "mc.token.refreshThresholdSecs";

    public static final String MONITORING_DEBUG_LOGS_ENABLED = "mc.runMode.monitoringDebugLogs.enabled";
    public static final String MONITORING_DEBUG_LOGS_SCHEDULE = "mc.runMode.monitoringDebugLogs.schedule";

    public static final String MC_METRICS_EXCLUDE = "mc.metrics.exclude";
    public static final String MC_METRICS_ENABLED = "mc.metrics.enabled";
    public static final String MC_METRICS_INTERVALSECS = "mc.metrics.intervalSecs";

    public static final String JF_MC_DATABASE_METRICS_ENABLED = "mc.database.metrics.enabled";
    public static final String JF_MC_DATABASE_MYSQL_SET_PRIMARY_ENABLED = "mc.database.mysql.requirePrimaryKey.enabled";

    public static final String MC_ASYNC_HTTP_CLIENT_IO_THREADS_COUNT = "mc.asyncHttpClient.ioThreadsCount";
    public static final String MC_ASYNC_HTTP_CLIENT_CONNECTION_TTL_SECS = "mc.asyncHttpClient.connectionTtlSecs";

    public static final String SHARED_DATABASE_ALLOW_NON_POSTGRESQL = "shared.database.allowNonPostgresql";
    public static final String MC_TRANSFORM_NO_PROXY_HOSTS = "mc.transformNoProxyHosts";
    public static final String MC_DATABASE_SCHEMA_NAME = "mc.database.schemaName";

}
