/*
 * Base class for property sources. A subclass supplies raw lookups through getProperty, and this
 * class adds existence checks, mandatory reads, ${name} interpolation, masking of sensitive values
 * and export to java.util.Properties on top of it. References are resolved through a second
 * AbstractProperties instance, or through this one when none is given, so one source can draw
 * values from another. A deque of the names being resolved is passed through the recursive
 * getValue calls. It is used to catch reference cycles and to stop sensitive values from being
 * pulled into regular ones.
 */
package org.jalrenor.mc.environment;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractProperties implements Properties {

    /**
     * Matches ${name} where name contains no '$' or '}'. In '${a${b}}' the first match is '${b}',
     * so inner references resolve first, and the rescan then finds '${a' plus b's value plus '}'.
     */
    private static final Pattern PROPERTY_REF_PATTERN = Pattern.compile("\\$\\{([^$}]*)}");
    /**
     * Fixed mask returned in place of any value whose name isSensitive reports.
     */
    private static final String OBFUSCATED_VALUE = "********";

    protected final Properties interpolatingProperties;

    protected AbstractProperties(@Nullable Properties interpolatingProperties) {
        // Null means references resolve against this same instance.
        this.interpolatingProperties = interpolatingProperties == null
                ? this
                : interpolatingProperties;

        // Rejecting other Properties types here is what lets getInterpolatingProperties cast its
        // field without a check.
        if (interpolatingProperties != null && !(interpolatingProperties instanceof AbstractProperties)) {
            throw new UnsupportedOperationException("Only subclasses of AbstractProperties are allowed as interpolating properties");
        }
    }

    @Override
    public final boolean contains(String property) {
        return getProperty(property).isPresent();
    }

    protected abstract Optional<String> getProperty(String name);

    @Override
    public final String getRawValue(String name) {
        Optional<String> value = getProperty(name);
        return value.orElseThrow(() -> new MissingPropertyException(name));
    }

    @Override
    public final String getValue(String name) {
        Deque<String> interpolatedNames = new LinkedList<>();
        return getValue(interpolatedNames, name);
    }

    /**
     * Each pass resolves one reference, then the value is rescanned from the start until no
     * reference is left. For each lookup the current name is pushed onto interpolatedNames, and
     * popped after it.
     */
    protected String getValue(Deque<String> interpolatedNames, String name) {
        // Example: with a='${b}' and b='${a}', reading a pushes a, reading b pushes b, and the
        // nested read of a then finds a below the top of the deque. It throws 'Cycle detected in
        // property a: b -> a'.
        ensureNoCyclicInterpolation(interpolatedNames, name);
        ensureNoSensitiveInterpolationFromRegularProperty(interpolatedNames, name);
        String interpolatedValue = getRawValue(name);
        while (true) {
            Matcher matcher = PROPERTY_REF_PATTERN.matcher(interpolatedValue);
            if (matcher.find()) {
                interpolatedNames.push(name);
                // The resolved value is escaped because replaceFirst treats '$' and '\' in its
                // replacement as group references and escapes. The nested call gets the same
                // deque, so names from both sources are checked for cycles.
                interpolatedValue = matcher.replaceFirst(escapeDollarSignsAndBackslashes(
                        getInterpolatingProperties().getValue(interpolatedNames, matcher.group(1))
                ));
                // Popping restores the deque before the next reference in this value, so two
                // references to the same name, as in '${x}-${x}', are not taken for a cycle.
                interpolatedNames.pop();
            } else {
                break;
            }
        }
        return interpolatedValue;
    }

    private String escapeDollarSignsAndBackslashes(String input) {
        return input.replace("\\", "\\\\").replace("$", "\\$");
    }

    @Override
    public String getObfuscatedValue(String name) {
        if (isSensitive(name)) {
            return OBFUSCATED_VALUE;
        }
        return getObfuscatedValue(name, true);
    }

    private String getObfuscatedValue(String name, boolean interpolate) {
        if (isSensitive(name)) {
            return OBFUSCATED_VALUE;
        }
        return interpolate ? getValue(name) : getRawValue(name);
    }

    @Override
    public AbstractProperties getInterpolatingProperties() {
        return (AbstractProperties) interpolatingProperties;
    }

    @Override
    public final java.util.Properties asNativeProperties() {
        // Exports every name with raw values: references are left unresolved and nothing is
        // masked.
        return asNativeProperties(names(), false, false);
    }

    @Override
    public final java.util.Properties asNativeProperties(Set<String> propertyNames, boolean interpolate, boolean obfuscate) {
        java.util.Properties nativeProperties = new java.util.Properties();
        propertyNames.forEach(propertyName ->
        {
            if (obfuscate) {
                nativeProperties.put(propertyName, getObfuscatedValue(propertyName, interpolate));
            } else {
                nativeProperties.put(propertyName, interpolate ? getValue(propertyName) : getRawValue(propertyName));
            }
        });
        return nativeProperties;
    }

    @Override
    public boolean isSensitive(String name) {
        return false;
    }

    @Override
    public Set<String> sensitiveSuffixes() {
        return Collections.emptySet();
    }

    /**
     * The top of the deque, the name whose value holds the current reference, is set aside before
     * the search and restored afterwards, on both the throwing and the normal path. A
     * self-reference like a='${a}' is therefore caught one lookup later, when a appears beneath
     * the top.
     */
    private void ensureNoCyclicInterpolation(Deque<String> interpolatedNames, String name) {
        if (interpolatedNames.isEmpty()) {
            return;
        }
        String top = interpolatedNames.pop();
        if (interpolatedNames.contains(name)) {
            interpolatedNames.push(top);
            throw new CyclicPropertyException(name, interpolatedNames);
        }
        interpolatedNames.push(top);
    }

    private void ensureNoSensitiveInterpolationFromRegularProperty(Deque<String> interpolatedNames, String name) {
        // push adds at the head, so getLast is the bottom entry, which is the name first
        // requested. A sensitive property may thus be referenced only when the outermost property
        // being read is itself sensitive.
        if (isSensitive(name) && !interpolatedNames.isEmpty() && !isSensitive(interpolatedNames.getLast())) {
            // if current property is sensitive and the last property in the interpolation stack is not sensitive
            throw new SensitivePropertyInterpolationException(interpolatedNames.getLast(), name);
        }
    }

}
