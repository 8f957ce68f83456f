/*
 * Reads or writes a whole file as a string in one step. When the encoding name is null it uses the
 * platform default charset; otherwise it uses the named charset.
 */
package org.codehaus.plexus.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

abstract class BaseFileUtils
{
    static String fileRead( Path file, String encoding )
        throws IOException
    {
        byte[] data = Files.readAllBytes( file );
        // An unknown encoding name makes the String constructor throw
        // UnsupportedEncodingException, an IOException.
        return ( encoding != null ? new String( data, encoding ) : new String( data ) );
    }

    static void fileWrite( Path file, String encoding, String data, OpenOption... openOptions )
        throws IOException
    {
        byte[] out = ( encoding != null ? data.getBytes( encoding ) : data.getBytes() );
        // With no open options, Files.write creates the file or truncates an existing one before
        // writing.
        Files.write( file, out, openOptions );
    }
}
