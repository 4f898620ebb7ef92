/*
 * Answers every HTTPS request on localhost, at any path, as a GetSecretValue call and matches
 * SecretId only against the exact alias keys loaded at start. AWS Secrets Manager checks the
 * X-Amz-Target operation header, needs signed requests, honours version arguments and resolves
 * ARNs; this stub does none of these.
 */
package org.jalrenor.mc.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for AWS Secrets Manager, which can't be reached from here: an HTTPS server on localhost
 * that holds the secrets given at start and answers the SDK's GetSecretValue call, the only call
 * that this module makes. Its key pair
 * for localhost is made with the JDK's keytool at start. The SDK reaches it through the endpoint
 * override in stubs/aws-override, which maps the secretsmanager endpoint of us-east-1 to
 * localhost:18443.
 * <p>
 * Run: {@code java ... SecretsManagerStandIn SECRETS_FILE [PORT]}, where SECRETS_FILE holds
 * {@code alias=secret string} lines.
 */
public final class SecretsManagerStandIn {

    public static final int DEFAULT_PORT = 18443;
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private SecretsManagerStandIn() {
    }

    public static void main(String[] args) throws Exception {
        Properties secrets = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            secrets.load(in);
        }
        Map<String, String> secretsByAlias = new HashMap<>();
        secrets.stringPropertyNames().forEach(alias -> secretsByAlias.put(alias, secrets.getProperty(alias)));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        start(port, secretsByAlias);
        System.out.println("Secrets Manager stand-in listening on https://localhost:" + port);
    }

    public static HttpsServer start(int port, Map<String, String> secretsByAlias) throws IOException, GeneralSecurityException, InterruptedException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(localhostSslContext()));
        server.createContext("/", exchange -> answer(exchange, secretsByAlias));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, String> secretsByAlias) throws IOException {
        JsonNode request = MAPPER.readTree(exchange.getRequestBody());
        String secretId = request.path("SecretId").asText();
        int status;
        // A found secret gets only Name and SecretString here, whereas AWS also returns ARN,
        // VersionId, VersionStages and CreatedDate.
        Map<String, String> body = new HashMap<>();
        if (secretsByAlias.containsKey(secretId)) {
            status = 200;
            body.put("Name", secretId);
            body.put("SecretString", secretsByAlias.get(secretId));
        } else {
            status = 400;
            body.put("__type", "ResourceNotFoundException");
            body.put("message", "Secrets Manager can't find the specified secret: " + secretId);
        }
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SSLContext localhostSslContext() throws IOException, GeneralSecurityException, InterruptedException {
        Path keyStoreFile = Files.createTempDirectory("secrets-stand-in").resolve("localhost.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
                "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        return sslContext;
    }
}
