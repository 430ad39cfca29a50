/*
 * Converts between bytes and Base64 text that uses the standard alphabet and '=' padding.
 * encodeInto appends four characters for every three input bytes to a StringBuffer and breaks
 * lines with CRLF. encodeToString is that call over a whole array with a new buffer. decode reads
 * the text four characters at a time through decodeChar and writes up to three bytes per group to
 * a stream, and decodeToBytes collects those bytes into an array. Text that encodeInto produced
 * decodes back to the same bytes, because decode skips the line breaks.
 */
package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class Base64
{
	/**
	 * Indexed by a 6-bit value from 0 to 63; decodeChar is its inverse.
	 */
	static final char[] alphabet =
		    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Maps a Base64 character to 0..63. '=' maps to 0, so padding adds only zero bits. Any other
	 * character throws.
	 */
	static int decodeChar(char c)
	{
		if( c>='A' && c<='Z' )   return c - 'A';
		if( c>='a' && c<='z' )   return c + 26 - 'a';
		if( c>='0' && c<='9' )   return c + 52 - '0';
		if( c=='+' )  return 62;
		if( c=='/' )  return 63;
		if( c=='=' )  return 0;

		throw new RuntimeException("unexpected code: "+c);
	}

	/**
	 * Decodes the given Base64 string and writes the bytes to the given stream.
	 */
	public static void decode(String s, OutputStream os)
			throws IOException {
		int i = 0, len = s.length();

		while (true) {
			// Whitespace and control characters are skipped only between groups of four. This
			// accepts the CRLF breaks written by encodeInto.
			while (i < len && s.charAt(i) <= ' ')
				i++;

			// From here on, four characters must remain with no whitespace among them. A short
			// tail makes charAt throw StringIndexOutOfBoundsException, and a space inside a group
			// makes decodeChar throw.
			if (i == len)
				break;

			// Four characters give 24 bits. For example, "TWFu" gives 0x4D616E, which is written
			// as the bytes 77, 97, 110.
			int tri = (decodeChar(s.charAt(i)) << 18)
					+ (decodeChar(s.charAt(i+1)) << 12)
					+ (decodeChar(s.charAt(i+2)) << 6)
					+ (decodeChar(s.charAt(i+3)));

			// The top 8 of the 24 bits. For "TQ==", tri is 0x4D0000, so 77 is written before the
			// padding check ends the loop.
			os.write((tri >> 16) & 255);

			// Padding in the third position leaves one byte; padding in the fourth leaves two.
			// Decoding stops at the first padded group.
			if (s.charAt(i+2) == '=')
				break;
			os.write((tri >> 8) & 255);

			if (s.charAt(i+3) == '=')
				break;
			os.write(tri & 255);

			i += 4;
		}
	}

	public static byte[] decodeToBytes(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decode(s, bos);
		} catch (IOException e) {
			// ByteArrayOutputStream's writes don't throw IOException, so this branch only
			// satisfies the exception that decode declares.
			throw new RuntimeException();
		}
		return bos.toByteArray();
	}

	/**
	 * Encodes a byte array into Base64 format.
	 */
	public static String encodeToString(byte[] in) {
		return encodeInto(in, 0, in.length, null).toString();
	}

	/**
	 * Encode a byte array to Base64 format and appends it to
	 * the specified buffer. If b is null, the method creates new one.
	 */
	public static StringBuffer encodeInto(byte[] in, int iOff, int iLen, StringBuffer b) {
		// The output goes after whatever b already holds, and the same buffer is returned.
		if( b==null )
			b = new StringBuffer(in.length*3/2);

		// The last index at which a full three-byte group can start.
		int end = iOff + iLen - 3;
		int i   = iOff;
		int n   = 0;

		while(true)
		{
			/** 
			 * This is the main part of the base64 encoding algorithm: every three bytes
			 * become four characters, with a line break after every 15 groups.
			 */
		    while (i <= end) {
		        // Masking with 0xff turns a negative byte such as -1 into 255 before the shift, so
		        // sign bits don't spill into the higher characters.
		        int d = (((((int) in[i++]) & 0xff) << 16) |
		            ((((int) in[i++]) & 0xff) << 8) |
		            (((int) in[i++]) & 0xff));

		        b.append(alphabet[(d >> 18) & 0x3f]);
		        b.append(alphabet[(d >> 12) & 0x3f]);
		        b.append(alphabet[(d >> 6) & 0x3f]);
		        b.append(alphabet[d & 0x3f]);

		        // n counts groups per line, so a CRLF follows every 15th group, after 60
		        // characters.
		        if (n++ >= 14) {
		            n = 0;
		            b.append("\r\n");
		        }          
		    }

		    // Two leftover bytes become three characters plus "=". One leftover byte becomes two
		    // characters plus "==". With none left over, the buffer is returned as is.
		    if (i == iOff + iLen - 2) {
		        // For "Ma" (77, 97), end is -1, so no full group runs. d is 0x4D6100, and its top
		        // three 6-bit fields 19, 22 and 4 give "TWE" before the "=".
		        int d = (((((int) in[i]) & 0xff) << 16) |
		            ((((int) in[i + 1]) & 0xff) << 8));

		        b.append(alphabet[(d >> 18) & 0x3f]);
		        b.append(alphabet[(d >> 12) & 0x3f]);
		        b.append(alphabet[(d >> 6) & 0x3f]);
		        b.append("=");
		        return b;
			}

		    if (i == iOff + iLen - 1) {
		        int d = ((((int) in[i]) & 0xff) << 16);

		        b.append(alphabet[(d >> 18) & 0x3f]);
		        b.append(alphabet[(d >> 12) & 0x3f]);
		        b.append("==");
		        return b;
			} 
			return b;   
		}
	}
}
