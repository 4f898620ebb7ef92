/*
 * Tests DurationParser.parse on digits followed by one unit: 90s, 5M, 2h and 2D give 90 seconds, 5
 * minutes, 2 hours and 48 hours. Compound values, a missing number or unit, an inner space and the
 * unit w throw IllegalArgumentException.
 */
package org.jalrenor.mc.environment;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DurationParserTest {

    @Test
    void parsesDigitsWithOneUnit() {
        assertEquals(Duration.ofSeconds(90), DurationParser.parse("90s"));
        assertEquals(Duration.ofMinutes(5), DurationParser.parse("5M"));
        assertEquals(Duration.ofHours(2), DurationParser.parse("2h"));
        assertEquals(Duration.ofHours(48), DurationParser.parse("2D"));
        for (String invalid : new String[]{"1h30m", "90", "s", "1 h", "1w"}) {
            assertThrows(IllegalArgumentException.class, () -> DurationParser.parse(invalid), invalid);
        }
    }
}
