/*
 * Writes to a file only where the new bytes differ from what is already there, so an unchanged
 * file is never rewritten. Bytes collect in writeBuffer. Each flushBuffer call reads the same
 * number of bytes from the current file position and compares them. While they match nothing is
 * written; from the first mismatch or EOF, modified stays true and all later chunks are written
 * straight through. close flushes, cuts off any leftover old tail, and isModified reports whether
 * the content changed.
 */
package org.codehaus.plexus.util.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Objects;

public class CachingOutputStream extends OutputStream
{
    private final Path path;

    private boolean modified;

    private FileChannel channel;

    private ByteBuffer readBuffer;

    private ByteBuffer writeBuffer;

    public CachingOutputStream( final File file )
        throws IOException
    {
        this( Objects.requireNonNull( file ).toPath() );
    }

    public CachingOutputStream( final Path path )
        throws IOException
    {
        this( path, 32768 );
    }

    public CachingOutputStream( final Path path, int bufferSize )
        throws IOException
    {
        this.path = Objects.requireNonNull( path );

        // Opened without TRUNCATE_EXISTING so the old content stays for comparison. A newly
        // created file hits EOF on the first read.
        channel = FileChannel.open( path, StandardOpenOption.READ, StandardOpenOption.WRITE,
                                    StandardOpenOption.CREATE );

        readBuffer = ByteBuffer.allocate( bufferSize );
        writeBuffer = ByteBuffer.allocate( bufferSize );
    }

    // --- OutputStream

    @Override
    public void write( int b )
        throws IOException
    {
        if ( writeBuffer.remaining() < 1 )
        {
            writeBuffer.flip();
            flushBuffer( writeBuffer );
            writeBuffer.clear();
        }
        writeBuffer.put( (byte) b );
    }

    @Override
    public void write( byte[] data )
        throws IOException
    {
        write( data, 0, data.length );
    }

    @Override
    public void write( byte[] data, int off, int len )
        throws IOException
    {
        // Buffered bytes are flushed first if the data won't fit, then full-capacity chunks bypass
        // the buffer. For example, with capacity 32768, 20000 bytes buffered and a 70000-byte
        // write: 20000 are flushed, two chunks of 32768 go direct, and 4464 remain buffered.
        if ( writeBuffer.remaining() < len )
        {
            writeBuffer.flip();
            flushBuffer( writeBuffer );
            writeBuffer.clear();
        }
        final int bSize = writeBuffer.capacity();
        int m = len;
        while ( m >= bSize )
        {
            flushBuffer( ByteBuffer.wrap( data, off, bSize ) );
            off += bSize;
            m -= bSize;
        }
        if ( m > 0 )
        {
            writeBuffer.put( data, off, m );
        }
    }

    @Override
    public void flush()
        throws IOException
    {
        writeBuffer.flip();
        flushBuffer( writeBuffer );
        writeBuffer.clear();

        super.flush();
    }

    private void flushBuffer( final ByteBuffer write )
        throws IOException
    {
        if ( modified )
        {
            channel.write( write );
        }
        else
        {
            int toRead = write.remaining();

            // The reusable readBuffer is enough whenever the chunk is no larger than its capacity;
            // only a larger chunk gets a temporary buffer.
            ByteBuffer read =
                readBuffer.capacity() >= toRead ? ( (ByteBuffer) readBuffer.clear() ) : ByteBuffer.allocate( toRead );
            read.limit( toRead );

            while ( toRead > 0 )
            {
                final int alreadyRead = channel.read( read );
                if ( alreadyRead <= 0 )
                {
                    // EOF reached
                    modified = true;
                    // Rewinds by the bytes read in this pass so the chunk is written where it
                    // belongs. For example, with 100 bytes to write and 40 left in the file, the
                    // position moves back 40 and all 100 are written.
                    channel.position( channel.position() - read.position() );
                    channel.write( write );
                    return;
                }
                toRead -= alreadyRead;
            }

            read.flip();
            // compareTo compares the remaining bytes of both buffers, so any difference in content
            // or length counts as a change.
            if ( read.compareTo( write ) != 0 )
            {
                modified = true;
                // After a full read the position sits past this chunk, so it steps back by the
                // chunk length before overwriting.
                channel.position( channel.position() - read.remaining() );
                channel.write( write );
            }
        }
    }

    @Override
    public void close()
        throws IOException
    {
        // A second close does nothing, because the channel is already closed.
        if ( channel.isOpen() )
        {
            flush();
            final long pos = channel.position();
            // New content shorter than the old leaves a stale tail. For example, with old 100
            // bytes and an identical new 60-byte prefix, the file is cut to 60 and counted as
            // modified.
            if ( pos != channel.size() )
            {
                modified = true;
                channel.truncate( pos );
            }
            channel.close();
        }
    }

    public boolean isModified()
    {
        return modified;
    }
}
