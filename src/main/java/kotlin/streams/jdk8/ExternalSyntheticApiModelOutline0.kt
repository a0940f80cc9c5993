/*
 * Static wrappers over single JDK calls that create an empty CompletableFuture, look up a
 * ClassValue, or build file-system exceptions from two paths and a reason.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.concurrent.CompletableFuture

object `StreamsKt$$ExternalSyntheticApiModelOutline0` {

    @JvmStatic
    fun m() : CompletableFuture<Any> {
        return CompletableFuture()
    }

    @JvmStatic
    fun m_4() {

    }

    @JvmStatic
    fun m(o : ClassValue<*>, c : Class<*>) : Any? {
        // The first get for a class runs the ClassValue's computeValue, and later calls return the
        // cached result.
        return o.get(c)
    }

    @JvmStatic
    fun m(s : String?, s1 : String?, s2 : String?) : FileSystemException {
        return FileSystemException(s, s1, s2)
    }

    @JvmStatic
    fun m_2(s : String?, s1 : String?, s2 : String?) : NoSuchFileException {
        return NoSuchFileException(s,s1,s2)
    }
}
