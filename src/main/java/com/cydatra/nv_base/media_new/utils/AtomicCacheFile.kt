package com.cydatra.nv_base.media_new.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object AtomicCacheFile {
    fun write(target: File, writer: (OutputStream) -> Boolean): Boolean {
        return write(target, ::FileOutputStream, writer)
    }

    // Writes into a temporary sibling file and renames it over the target only when the writer succeeds.
    @Synchronized
    internal fun write(
        target: File,
        outputStreamFactory: (File) -> OutputStream,
        writer: (OutputStream) -> Boolean
    ): Boolean {
        val parent = target.parentFile
            ?: throw IOException("Cache file has no parent directory: ${target.path}")
        if (!parent.exists() && !parent.mkdirs()) {
            throw IOException("Unable to create cache directory: ${parent.path}")
        }

        // The temporary file sits in the target's own directory, so the rename stays inside one
        // directory.
        val tempFile = File.createTempFile("${target.name}.", ".tmp", parent)
        try {
            // use closes the stream before the rename, even if the writer throws.
            val succeeded = outputStreamFactory(tempFile).use { output -> writer(output) }
            if (!succeeded) return false

            if (!tempFile.renameTo(target)) {
                throw IOException("Unable to publish cache file: ${target.path}")
            }
            return true
        } finally {
            // This runs on every exit; after a successful rename the temporary path is gone, so
            // only abandoned temporary files are deleted.
            if (tempFile.exists()) tempFile.delete()
        }
    }
}
