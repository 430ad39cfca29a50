/*
 * Checks Base64 by encoding to a known string and decoding it back. The tests cover the three
 * padding cases, the line breaks, whitespace between groups and a character outside the alphabet.
 */
package app.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64Test {

    private static void roundTrip(String text, String encoded) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        assertEquals(encoded, Base64.encodeToString(bytes));
        assertArrayEquals(bytes, Base64.decodeToBytes(encoded));
    }

    @Test
    public void roundTripsWithNoOneAndTwoPaddingCharacters() {
        roundTrip("Man", "TWFu");
        roundTrip("Ma", "TWE=");
        roundTrip("M", "TQ==");
        // Empty input encodes to "" and decodes to no bytes.
        roundTrip("", "");
    }

    @Test
    public void breaksTheLineAfterEverySixtyCharactersAndDecodesAcrossTheBreaks() {
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++) {
            // i * 7 wraps when cast to a byte, so the data includes negative bytes. 100 bytes make
            // 33 full groups plus one byte left over.
            bytes[i] = (byte) (i * 7);
        }
        String encoded = Base64.encodeToString(bytes);
        String[] lines = encoded.split("\r\n", -1);
        // Each line holds 15 groups of four characters, so the lines are 60, 60 and then 16
        // characters: three groups plus the padded one. split with -1 keeps a trailing empty
        // piece, so a CRLF after the last group would show up as a fourth line.
        assertEquals(3, lines.length);
        assertEquals(60, lines[0].length());
        assertEquals(60, lines[1].length());
        assertEquals("AAcOFRwjKjE4P0ZNVFtiaXB3foWMk5qhqK+2vcTL0tng5+71/AMKERgfJi00", lines[0]);
        assertArrayEquals(bytes, Base64.decodeToBytes(encoded));
        // Whitespace between groups, including a bare \n and a tab, is skipped.
        assertArrayEquals("ManMan".getBytes(StandardCharsets.UTF_8), Base64.decodeToBytes(" TWFu\r\n\tTWFu\n"));
    }

    @Test
    public void aCharacterOutsideTheAlphabetIsAnError() {
        try {
            Base64.decodeToBytes("TW!u");
            fail("decoded a character outside the alphabet");
        } catch (RuntimeException e) {
            assertEquals("unexpected code: !", e.getMessage());
        }
    }
}
