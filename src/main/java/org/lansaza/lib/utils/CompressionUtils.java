/*
 * Inflates zlib data in 1 KB chunks into a growing buffer and decodes the whole result as UTF-8
 * only at the end, so a multi-byte character split across chunks still decodes.
 */
package org.lansaza.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Compression helpers.
 */
public final class CompressionUtils {

    private CompressionUtils() {
    }

    /**
     * @return the UTF-8 text of the zlib-deflated bytes
     * @throws DataFormatException when the bytes are not deflated data
     */
    public static String decompress(byte[] data) throws DataFormatException, IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2)) {
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Input that ends before the stream is finished yields no output and asks for
                // more; breaking returns the text inflated so far instead of looping.
                if (count == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inflater.end();
        }
    }
}
