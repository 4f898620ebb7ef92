package com.jalrenor.sysconf;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for the maker's system configuration library: the node's system.yaml plus default
 * values, with only the members that this module calls.
 */
public class SysConfig {

    private final JsonNode yaml;
    private final Map<String, String> defaults;

    private SysConfig(JsonNode yaml, Map<String, String> defaults) {
        this.yaml = yaml;
        this.defaults = defaults;
    }

    /**
     * A dotted name is read one nesting level per dot; the defaults supply what the YAML lacks.
     */
    public Optional<String> get(String name) {
        JsonNode node = yaml.at("/" + name.replace('.', '/'));
        if (node.isValueNode() && !node.isNull()) {
            return Optional.of(node.asText());
        }
        return Optional.ofNullable(defaults.get(name));
    }

    public Helper helper() {
        return new Helper();
    }

    public class Helper {

        public Optional<String> getJoinKey() {
            return get("shared.security.joinKey");
        }

        public Optional<String> getMasterKey() {
            Optional<String> masterKey = get("shared.security.masterKey");
            if (masterKey.isPresent()) {
                return masterKey;
            }
            Path masterKeyFile = Paths.get(getMasterKeyFile());
            if (!Files.exists(masterKeyFile)) {
                return Optional.empty();
            }
            try {
                return Optional.of(Files.readString(masterKeyFile, StandardCharsets.UTF_8).trim());
            } catch (IOException e) {
                throw new IllegalStateException("Unable to read master key file " + masterKeyFile, e);
            }
        }

        public String getMasterKeyFile() {
            return get("shared.security.masterKeyFile").orElseGet(() -> {
                String home = System.getProperty("jf.product.home", System.getenv("JF_PRODUCT_HOME"));
                return Paths.get(home, "var", "etc", "security", "master.key").toString();
            });
        }
    }

    public static class Builder {

        private JsonNode yaml = MissingNode.getInstance();
        private Map<String, String> defaults = Map.of();

        /**
         * Malformed YAML throws; an empty stream gives no values.
         */
        public Builder withSystemYaml(InputStream systemYaml) throws IOException {
            JsonNode parsed = new YAMLMapper().readTree(systemYaml);
            yaml = parsed == null ? MissingNode.getInstance() : parsed;
            return this;
        }

        public Builder withDefaults(Map<String, String> defaults) {
            this.defaults = defaults == null ? Map.of() : defaults;
            return this;
        }

        public SysConfig build() {
            return new SysConfig(yaml, defaults);
        }
    }
}
