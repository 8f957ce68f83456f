/*
 * Supplies the default buffer size to IOUtil's byte-stream and character-stream copy routines.
 */
package org.codehaus.plexus.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

abstract class BaseIOUtil {
    /**
     * 16384 units, counted as bytes for streams and as chars for reader and writer copies.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 16;

    static void copy(InputStream input, OutputStream output) throws IOException {
        IOUtil.copy(input, output, DEFAULT_BUFFER_SIZE);
    }

    static void copy(Reader input, Writer output) throws IOException {
        IOUtil.copy(input, output, DEFAULT_BUFFER_SIZE);
    }
}
