CREATE TABLE mc_cluster_properties (
    property_key VARCHAR(255) NOT NULL PRIMARY KEY,
    property_value VARCHAR(15000) NOT NULL,
    visibility VARCHAR(16) NOT NULL
);
