/*
 * Shared keys for cluster-level properties. They are read from the cluster property layers and
 * compared against property_key rows when values are imported or encrypted. The keys are
 * case-sensitive dotted names, several with camelCase segments such as 'clients.socketTimeout'. A
 * key renamed here must also be renamed in the stored rows and property files that use it.
 */
package org.jalrenor.mc.environment;

public interface ClusterPropertyNames {

    String SERVICE_ID = "service.id";

    /**
     * This key and ELASTIC_SG_TRUST_CERTIFICATE form the sensitive set of
     * DefaultClusterProperties, whose values are encrypted in the table and decrypted on read.
     */
    String ELASTIC_SG_CLIENT_CERTIFICATE = "elastic.sg.client.certificate";

    String ELASTIC_SG_TRUST_CERTIFICATE = "elastic.sg.trust.certificate";

    String CLIENT_SOCKET_TIMEOUT = "clients.socketTimeout";

    String CLIENT_CONNECTION_TIMEOUT = "clients.connectionTimeout";

    String MC_ACCESS_JOIN_MAX_RETRY = "clients.accessJoin.maxRetry";

    String LOCAL_JPD_ID = "local.jpd_id";

    String MONITORING_LICENSE_POLLING = "monitoring.license.polling";

    String MONITORING_LOCAL_TOPOLOGY_POLLING = "monitoring.localTopology.polling";

    String MONITORING_REMOTE_TOPOLOGY_POLLING = "monitoring.remoteTopology.polling";

    String MONITORING_PROXY_POLLING = "monitoring.proxy.polling";

    String MONITORING_CUSTOM_JPD_URL_POLLING = "monitoring.customJpdUrl.polling";

    String MONITORING_PLATFORMSECURITY_POLLING = "monitoring.platformSecurity.polling";

    String MONITORING_VERSION_POLLING = "monitoring.version.polling";

    String MONITORING_PDNUSAGE_POLLING = "monitoring.pdnUsage.polling";

    String MONITORING_EDGE_STATUS_POLLING = "monitoring.edgeStatus.polling";

    String MONITORING_REPLICATION_POLLING = "monitoring.replication.polling";

    String MONITORING_REPLICATION_POLLING_JOBS_SINCE = "monitoring.replication.pollingJobsSince";

    String MONITORING_STORAGEINFO_POLLING = "monitoring.storageInfo.polling";

    String MONITORING_LIFECYCLELINK_POLLING = "monitoring.lifecycleLink.polling";

    String MONITORING_ENTITLEMENT_POLLING = "monitoring.entitlement.polling";

    String UPDATE_PROJECTS_SCHEDULE = "projects.updateSchedule";

    String MC_SAAS = "mc.saas";

    String ON_BOARDING_DONE = "onBoarding.done";

    String CALL_HOME_ENABLED = "callHome.enabled";

    String CALL_HOME_SCHEDULE = "callHome.schedule";

    String MC_SERVE_FE_STATICS = "frontend.serveStatics";

}
