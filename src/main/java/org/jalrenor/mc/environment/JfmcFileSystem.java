/*
 * Derives paths under the product home and prepares the directory tree. The home is read from the
 * product.home property on every getLayout call, so each path follows the current value.
 * createDirectoriesIfNeeded creates the bootstrap, etc, work, temp and backup folders and empties
 * temp; copyCommentedOutApplicationYamlTemplate writes a resource to the template path with every
 * line commented out.
 */
package org.jalrenor.mc.environment;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@Slf4j
public class JfmcFileSystem {

    private final NodeProperties nodeProperties;

    JfmcFileSystem(NodeProperties nodeProperties) {
        this.nodeProperties = nodeProperties;
    }

    public JfmcFileSystemLayout getLayout() {
        String jfmcHome = nodeProperties.getValue("product.home");
        return new JfmcFileSystemLayout(Paths.get(jfmcHome));
    }

    Path getApplicationYaml() {
        return getLayout().var().bootstrap().applicationYaml();
    }

    private Path getApplicationYamlTemplate() {
        return getLayout().var().bootstrap().applicationYamlTemplate();
    }

    public void createDirectoriesIfNeeded() {
        try {
            JfmcFileSystemLayout layout = getLayout();
            Files.createDirectories(layout.var().bootstrap().applicationYaml().getParent());
            Files.createDirectories(layout.var().etc().jfmcServer().logbackXml().getParent());
            Files.createDirectories(layout.var().work("."));
            //recreate temp folder - delete temp contents, create directory if not exist
            FileUtils.deleteDirectory(layout.var().work().temp().toFile());
            // Deleting then creating leaves temp empty on every start.
            Files.createDirectories(layout.var().work().temp());
            Files.createDirectories(layout.var().backup());
        } catch (IOException e) {
            // Any IO failure here becomes unchecked, so startup stops rather than running without
            // folders.
            throw new IllegalStateException("Could not create JFMC HOME directory structure", e);
        }
    }

    public void copyCommentedOutApplicationYamlTemplate(String applicationYamlTemplateResource) throws IOException {
        try (InputStream is = JfmcFileSystem.class.getResourceAsStream(applicationYamlTemplateResource);
             FileWriter writer = new FileWriter(getApplicationYamlTemplate().toFile(), StandardCharsets.UTF_8)) {
            List<String> lines = IOUtils.readLines(is, StandardCharsets.UTF_8);
            lines = lines.stream().map(line -> {
                // Leading whitespace is ignored for the test: "server:" becomes "# server:", "  #
                // note" stays as is, and a blank line becomes "# ".
                if (!line.trim().startsWith("#")) {
                    line = "# " + line;
                }
                return line;
            }).collect(Collectors.toList());

            // Lines are written in UTF-8 with the platform line separator.
            IOUtils.writeLines(lines, System.lineSeparator(), writer);
        }
    }

    void deleteClusterPropertiesFiles() throws IOException {
        // Files.delete throws NoSuchFileException when the file is missing.
        Files.delete(getApplicationYaml());
    }

}
