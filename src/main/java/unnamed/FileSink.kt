/*
 * Each call replaces the file's content with value written by r1.z through jo1, then syncs the
 * descriptor to storage; calls fail once b is set.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream

class FileSink(file: File) : y80(file) {
    override suspend fun b(value: Any?) {
        check(!b.get()) { "This scope has already been closed." }
        FileOutputStream(a).use { stream ->
            r1.z(value, jo1(stream))
            stream.getFD().sync()
        }
    }
}
