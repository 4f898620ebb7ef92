package org.jalrenor.mc.environment.formats;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class YamlEncryptor {
    private final YAMLMapper yamlMapper = new YAMLMapper();
    /**
     * Matches single-line "key: value" entries whose key holds "password" or "Password" and only
     * word characters. Example: "  dbPassword: x" gives indentation "  " and name "dbPassword". A
     * value on a later line is never seen.
     */
    private final Pattern yamlSensitiveLinePattern = Pattern.compile("^(\\s*)(\\w*[pP]assword\\w*)\\s*:\\s*(.*)\\s*$");
    private final Function<String, String> encryptionFunction;

    /**
     * Encrypts all the password-like entries in the given YAML document.
     *
     * @param inYaml the YAML document to process
     * @return the processed YAML doc
     * @throws IOException when an IO error occurs during processing
     */
    public String encrypt(final String inYaml) throws IOException {
        // Accepts LF or CRLF, but the output is joined with the platform separator. split also
        // drops trailing empty lines.
        final String[] originalLines = inYaml.split("\\r?\\n");
        final List<String> newLines = new ArrayList<>(originalLines.length);

        for (String line : originalLines) {
            final Matcher matcher = yamlSensitiveLinePattern.matcher(line);

            if (matcher.matches()) {
                final String indentation = matcher.group(1);
                final String propertyName = matcher.group(2);

                line = encryptIfNeeded(line, indentation, propertyName);
            }

            newLines.add(line);
        }

        return String.join(System.lineSeparator(), newLines);
    }

    /**
     * Attempts to encrypt the property value in the extracted property line.
     * <p>
     * The YAML property lines get extracted only if they contain property names like ".*password.*".
     * Non-textual values and ${} references are left as-is.
     */
    private String encryptIfNeeded(final String line,
                                   final String indentation,
                                   final String propertyName) throws IOException {

        // turn the single property line into a JSON node
        final ObjectNode jsonNode = (ObjectNode) yamlMapper.readTree(line.trim());
        // The trimmed line parses as a standalone one-key YAML map. The regex-captured key is
        // therefore always present in it.
        final JsonNode jsonPropertyValue = jsonNode.get(propertyName);

        // Numbers, booleans and an empty value (null node) are kept as they are.
        if (!jsonPropertyValue.isTextual()) {
            return line; // non-textual value, line is left as-is
        }

        final String value = jsonPropertyValue.asText();

        if (value.startsWith("${")) {
            return line; // line is left as-is as it's a ${} reference
        }

        final String encrypted = encryptionFunction.apply(value);

        // An unchanged result keeps the original line byte for byte, including its quoting.
        if (Objects.equals(value, encrypted)) {
            return line; // encryption had no effect
        }

        jsonNode.put(propertyName, encrypted);

        // write out the reduced JSON to a string
        final StringWriter stringWriter = new StringWriter();
        // The serialized output starts with a "---" document marker, which removeDocPreamble
        // strips.
        final ObjectWriter writer = yamlMapper.writerWithDefaultPrettyPrinter();
        writer.writeValue(stringWriter, jsonNode);
        stringWriter.flush();

        final String yamlDoc = removeDocPreamble(stringWriter.toString());

        // Restoring the captured indentation keeps the line at its original nesting level.
        return indentation + yamlDoc;
    }

    private String removeDocPreamble(String yamlDoc) {
        return yamlDoc.replace("---", "").trim();
    }
}
