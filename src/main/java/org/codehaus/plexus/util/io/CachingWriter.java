/*
 * Encodes text with the given charset into a CachingOutputStream, so a file is rewritten only
 * where the encoded bytes differ from its current content. isModified forwards that stream's flag.
 */
package org.codehaus.plexus.util.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Objects;

public class CachingWriter extends OutputStreamWriter
{
    private final CachingOutputStream cos;

    public CachingWriter( final File file, Charset encoding )
        throws IOException
    {
        this( Objects.requireNonNull( file ).toPath(), encoding );
    }

    public CachingWriter( final Path path, Charset encoding )
        throws IOException
    {
        this( path, encoding, 32768 );
    }

    public CachingWriter( final Path path, Charset encoding, int bufferSize )
        throws IOException
    {
        this( new CachingOutputStream( path, bufferSize ), encoding );
    }

    /**
     * Keeps the stream so isModified stays reachable. Check it after close, since characters still
     * held in the writer's encoder or the stream's buffer have not been compared yet.
     */
    private CachingWriter( CachingOutputStream cos, Charset charset )
        throws IOException
    {
        super( cos, charset );
        this.cos = cos;
    }

    public boolean isModified()
    {
        return this.cos.isModified();
    }
}
