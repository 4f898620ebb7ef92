/*
 * Parses strings such as "30m" or "2D" into a Duration: one run of digits followed by one unit
 * letter h, m, s or d, in either case.
 */
package org.jalrenor.mc.environment;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class DurationParser {

    /**
     * matches() needs the whole string to fit, so "1h30m", "5 m" and "-5m" are all rejected.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\d+)([hmsdHMSD])");

    public static Duration parse(String value) {

        final Matcher matcher = PATTERN.matcher(value);

        if (!matcher.matches()) {
            throw new IllegalArgumentException(String.format("Value %s does not match pattern %s", value, PATTERN.pattern()));
        }

        // Digits beyond the long range make parseLong throw NumberFormatException.
        final long duration = Long.parseLong(matcher.group(1));
        final ChronoUnit unit = getUnit(matcher.group(2));

        // Example: "2D" gives two DAYS units, a Duration of 48 hours.
        return Duration.of(duration, unit);
    }

    private static ChronoUnit getUnit(String unit) {
        switch (unit) {
            case "h":
            case "H":
                return ChronoUnit.HOURS;
            case "m":
            case "M":
                return ChronoUnit.MINUTES;
            case "s":
            case "S":
                return ChronoUnit.SECONDS;
            case "d":
            case "D":
                return ChronoUnit.DAYS;
            default:
                // The pattern admits only the eight letters above.
                throw new IllegalArgumentException("Unexpected unit: " + unit);
        }
    }
}
