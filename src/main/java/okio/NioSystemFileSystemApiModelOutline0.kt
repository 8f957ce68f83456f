/*
 * Each function forwards directly to one JDK API: it wraps an IOException as unchecked, builds
 * StringJoiners, creates a StampedLock or its Lock views, streams an array or opens a ZipFile.
 * Three functions do nothing. The object holds no state, so calls need no order.
 */
package okio

import java.io.File
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.charset.Charset
import java.util.Arrays
import java.util.StringJoiner
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock
import java.util.stream.Stream
import java.util.zip.ZipFile

/** Thin static wrappers around newer JDK APIs. */
object NioSystemFileSystemApiModelOutline0 {
    /**
     * JvmStatic turns each function into a true static method, so Java callers need not go through
     * INSTANCE.
     */
    @JvmStatic
    fun toUncheckedIo(e:IOException):UncheckedIOException {
        return UncheckedIOException(e)
    }
    @JvmStatic
    fun newJoiner(delimiter:CharSequence):StringJoiner {
        return StringJoiner(delimiter)
    }
    @JvmStatic
    fun newJoinerWithAffixes(delimiter:CharSequence, prefix:CharSequence, suffix:CharSequence):StringJoiner {
        return StringJoiner(delimiter,prefix,suffix)
    }
    @JvmStatic
    fun asReadLock(lock:StampedLock):Lock {
        return lock.asReadLock()
    }
    @JvmStatic
    fun newStampedLock():StampedLock {
        return StampedLock()
    }
    @JvmStatic
    fun streamOf(os:Array<Any?>):Stream<Any?> {
        return Arrays.stream(os)
    }
    @JvmStatic
    @Throws(IOException::class)
    fun openZipFile(file:File, charset:Charset):ZipFile {
        // The charset decodes entry names and comments, and a file that cannot be opened raises
        // IOException.
        return ZipFile(file,charset)
    }
    @JvmStatic
    fun noOp() {
        return
    }
    @JvmStatic
    fun asWriteLock(lock:StampedLock):Lock {
        return lock.asWriteLock()
    }
    @JvmStatic
    fun noOp1() {
        return
    }
    @JvmStatic
    fun noOp2() {
        return
    }
}
