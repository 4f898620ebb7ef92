/*
 * Runs the environment start-up steps in order against the home that jf.product.home or
 * JF_PRODUCT_HOME names. It reads the node properties from the provider singleton, checks them and
 * logs them. It then creates the var folders, copies the commented-out application YAML template
 * and logs the cluster properties. Finally it builds a pooled data source from the same node
 * properties and counts the rows of mc_cluster_properties.
 */
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.ResultSet;

import org.jalrenor.mc.environment.ClusterProperties;
import org.jalrenor.mc.environment.ClusterPropertyNames;
import org.jalrenor.mc.environment.DatasourceConfigurationProperties;
import org.jalrenor.mc.environment.DatasourceFactory;
import org.jalrenor.mc.environment.EnvironmentProvider;
import org.jalrenor.mc.environment.JfmcFileSystem;
import org.jalrenor.mc.environment.NodeProperties;
import org.jalrenor.mc.environment.NodePropertiesChecker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the library on the home folder example/home, whose system.yaml points at the README's
 * PostgreSQL database. Logging starts first, so logback.xml's definers see the home.
 */
public class Example {

    private static final Logger log = LoggerFactory.getLogger(Example.class);

    public static void main(String[] args) throws Exception {
        EnvironmentProvider provider = EnvironmentProvider.getInstance();
        NodeProperties nodeProperties = provider.getNodeProperties();
        // The checker runs before any value is used, so its warnings about overridden build or
        // hidden properties come first in the log.
        new NodePropertiesChecker().check(nodeProperties);
        nodeProperties.logProperties();

        JfmcFileSystem fileSystem = provider.getJfmcFileSystem();
        fileSystem.createDirectoriesIfNeeded();
        fileSystem.copyCommentedOutApplicationYamlTemplate("/application.yaml.template");

        ClusterProperties clusterProperties = provider.getClusterProperties();
        System.out.println("clients.socketTimeout = " + clusterProperties.getValue(ClusterPropertyNames.CLIENT_SOCKET_TIMEOUT));
        clusterProperties.logProperties();

        // The cast assumes DatasourceFactory returns a HikariDataSource, as DatasourceTest also
        // does. The try-with-resources closes the result set, the connection and then the pool, in
        // reverse order of opening.
        try (HikariDataSource dataSource = (HikariDataSource) DatasourceFactory.create(new DatasourceConfigurationProperties(nodeProperties));
             Connection connection = dataSource.getConnection();
             ResultSet resultSet = connection.createStatement().executeQuery("SELECT count(*) FROM mc_cluster_properties")) {
            // A count(*) query always yields exactly one row, so the result of next() is not
            // checked.
            resultSet.next();
            log.info("mc_cluster_properties holds {} rows", resultSet.getInt(1));
        }
    }
}
