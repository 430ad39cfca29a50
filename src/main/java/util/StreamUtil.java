/*
 * Wraps a string's UTF-8 bytes in a ByteArrayInputStream, so the stream holds no outside resource.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtil {
    /** The response XML as a stream of its UTF-8 bytes, for the SAX parser. */
    public static InputStream toInputStream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }
}
