/*
 * Percent-encodes a text byte by byte from its UTF-8 form and reverses that encoding. Either
 * direction can optionally treat a space as '+'.
 */
package com.tallezo.mapleta.utilities.web;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding of the UTF-8 bytes of a text.
 */
public class UTF8Encoder {

    private static final String HEX = "0123456789ABCDEF";

    public static String escape(String s, boolean spaceAsPlus) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            // Masking makes each byte 0 to 255. So é, with bytes C3 A9, becomes %C3%A9, and no
            // byte is mistaken for an ASCII letter.
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                sb.append(c);
            } else if (c == ' ' && spaceAsPlus) {
                sb.append('+');
            } else {
                // The high nibble comes first, then the low nibble: a space with spaceAsPlus false
                // gives %20.
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
            }
        }
        return sb.toString();
    }

    public static String unescape(String s, boolean plusAsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                // A '%' needs two more characters, so "%4" or a trailing "%" is refused.
                if (i + 2 >= s.length()) {
                    throw new IllegalArgumentException("Malformed escape at " + i + ": " + s);
                }
                int hi = Character.digit(s.charAt(i + 1), 16), lo = Character.digit(s.charAt(i + 2), 16);
                if (hi < 0 || lo < 0) {
                    throw new IllegalArgumentException("Malformed escape at " + i + ": " + s);
                }
                // Decoded bytes are gathered and turned into text only at the end, so multi-byte
                // sequences spread over several escapes come back whole.
                out.write(hi * 16 + lo);
                i += 2;
            } else if (c == '+' && plusAsSpace) {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
