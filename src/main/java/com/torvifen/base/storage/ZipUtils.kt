/*
 * Packs files and directory trees into a zip archive, extracts archives into a folder, and lists
 * entry names. The zipFiles overloads open one ZipOutputStream and pass each item to the recursive
 * zipFile, which walks directories depth-first, writes each regular file as an entry named by its
 * relative path, and reports progress to the ZipListener. The shared volatile stopFlag is read
 * between items and between buffer reads, so setting it from another thread ends a run early;
 * nothing here resets it, so callers must clear it before the next run. Extraction resolves each
 * entry against the target folder and skips names whose canonical path leaves it. Errors are
 * logged, then either swallowed or turned into a null result.
 */
package com.torvifen.base.storage

import com.torvifen.base.utils.LogUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

class ZipUtils {
    companion object {
        private const val TAG = "ZipUtils"
        /**
         * Used both as the stream buffer size and as the read buffer, so each zipped file and each
         * extracted entry allocates a new 1 MiB array.
         */
        private const val BUFF_SIZE = 1024 * 1024 // 1M Byte
        /**
         * While this stays true, a zipFiles call breaks before its first item and still closes the
         * stream, which leaves an archive with no entries.
         */
        @Volatile
        var stopFlag = false

        @JvmStatic
        fun zipFiles(
                resFileList: Collection<File>, zipFile: File,
                zipListener: ZipListener
        ) {
            try {
                // Opening the FileOutputStream creates or truncates zipFile, and use closes the
                // stream to finish the archive, even after a break.
                val zipOut = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile), BUFF_SIZE))
                zipOut.use {
                    for (resFile in resFileList) {
                        // Both overloads check the flag between top-level items.
                        if (stopFlag)
                            break
                        // The empty path makes each top-level item's entry name start with its own
                        // name, so a folder "logs" holding "a.txt" gives "logs" + separator +
                        // "a.txt".
                        zipFile(resFile, zipOut, "", zipListener)
                    }
                }
            } catch (e: Throwable) {
                // zipFile catches its own errors, so this catch mainly sees failures while
                // creating or closing the archive.
                LogUtils.w(TAG, "zipFiles error: ${e.message}")
            }
        }

        @JvmStatic
        fun zipFiles(
                resFileList: Collection<File>, zipFile: File, comment: String,
                zipListener: ZipListener
        ) {
            try {
                val zipOut = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile), BUFF_SIZE))
                zipOut.use {
                    for (resFile in resFileList) {
                        if (stopFlag)
                            break
                        zipFile(resFile, zipOut, "", zipListener)
                    }
                    // The comment is set after the entries but before use closes the stream, and
                    // ZipOutputStream writes it when it finishes the archive.
                    it.setComment(comment)
                }
            } catch (e: Throwable) {
                LogUtils.w(TAG, "zipFiles with comment error: ${e.message}")
            }
        }

        @JvmStatic
        private fun zipFile(
                resFile: File, zipOut: ZipOutputStream,
                path: String, zipListener: ZipListener
        ) {
            try {
                // With path "" the name is just "a.txt", and with path "logs" it is "logs" +
                // separator + "a.txt". A path of only whitespace counts as empty and gets no
                // separator.
                val rootPath = path + (if (path.trim().isEmpty()) "" else File.separator) + resFile.name
                if (resFile.isDirectory) {
                    val files = resFile.listFiles()
                    files?.let {
                        val length = it.size
                        // A directory with n children reports 1/(n+1) first and (i+2)/(n+1) after
                        // child i, so n=3 gives 25, 50, 75, 100. Nested folders send their own
                        // series to the same listener. An empty folder reports 100 and writes no
                        // entry.
                        zipListener.zipProgress((1f / (length + 1) * 100).toInt())
                        for (i in 0 until length) {
                            if (stopFlag)
                                break
                            zipFile(it[i], zipOut, rootPath, zipListener)
                            zipListener.zipProgress((((i + 2).toFloat() / (length + 1)) * 100).toInt())
                        }
                    }
                } else {
                    val buffer = ByteArray(BUFF_SIZE)
                    BufferedInputStream(FileInputStream(resFile), BUFF_SIZE).use {
                        var realLength: Int
                        // The input stream opens before the entry does, so a file that can't be
                        // opened leaves no entry behind.
                        zipOut.putNextEntry(ZipEntry(rootPath))
                        while (true) {
                            realLength = it.read(buffer)
                            // If stopFlag is set in the middle of a file, the entry is still
                            // closed and holds only the bytes written so far.
                            if (realLength == -1 || stopFlag)
                                break
                            zipOut.write(buffer, 0, realLength)
                        }
                    }
                    zipOut.flush()
                    zipOut.closeEntry()
                }
            } catch (e: Throwable) {
                // A failure affects only this item: it is logged, and the caller's loop moves on
                // to the next sibling.
                LogUtils.w(TAG, "zipFile error: ${e.message}")
            }
        }

        @JvmStatic
        fun upZipFile(zipFile: File, folderPath: String) {
            val desDir = File(folderPath)
            if (!desDir.exists()) {
                desDir.mkdirs()
            }
            var zf: ZipFile? = null
            try {
                // zf is declared outside the try so the finally block can close it on both success
                // and failure.
                zf = ZipFile(zipFile)
                val entries = zf.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    // The raw entry name is appended to folderPath, so a name such as "../x" would
                    // point above the target until the check below.
                    val desFile = File(folderPath + File.separator + entry.name)
                    if (!isInsideDir(desFile, desDir)) {
                        LogUtils.w(TAG, "upZipFile skip entry outside target: ${entry.name}")
                        continue
                    }
                    // Directory entries only create folders. File entries get their missing parent
                    // folders created below, so archives without directory entries still extract.
                    if (entry.isDirectory) {
                        desFile.mkdirs()
                        continue
                    }
                    zf.getInputStream(entry).use {
                        if (!desFile.exists()) {
                            val fileParentDir = desFile.parentFile
                            if (fileParentDir != null) {
                                if (!fileParentDir.exists()) {
                                    fileParentDir.mkdirs()
                                }
                                fileParentDir.createNewFile()
                            }
                        }
                        // FileOutputStream replaces any existing file at this path.
                        FileOutputStream(desFile).use { out ->
                            val buffer = ByteArray(BUFF_SIZE)
                            var realLength: Int
                            while (true) {
                                realLength = it.read(buffer)
                                // read returns -1 at the end of the entry, and the <= 0 test also
                                // stops on that.
                                if (realLength <= 0)
                                    break
                                out.write(buffer, 0, realLength)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // One failing entry ends the whole extraction, and files already written stay on
                // disk.
                LogUtils.w(TAG, "upZipFile error: ${e.message}")
            } finally {
                zf?.close()
            }
        }

        @JvmStatic
        fun upZipSelectedFile(zipFile: File, folderPath: String, nameContains: String): ArrayList<File>? {
            val fileList = ArrayList<File>()
            val desDir = File(folderPath)
            if (!desDir.exists()) {
                // Only the last folder level is made here; file entries have their parent folders
                // made with mkdirs below.
                desDir.mkdir()
            }
            try {
                ZipFile(zipFile).use { zf ->
                    val entries = zf.entries()
                    while (entries.hasMoreElements()) {
                        val entry = entries.nextElement()
                        val entryName = entry.name
                        // This is a substring test on the full entry path, so ".so" matches both
                        // "lib/a.so" and "x.sox", and an empty nameContains matches every entry.
                        if (entryName.contains(nameContains)) {
                            val desFile = File(folderPath + File.separator + entry.name)
                            if (!isInsideDir(desFile, desDir)) {
                                LogUtils.w(TAG, "upZipSelectedFile skip entry outside target: ${entry.name}")
                                continue
                            }
                            if (entry.isDirectory) {
                                desFile.mkdirs()
                                continue
                            }
                            zf.getInputStream(entry).use {
                                if (!desFile.exists()) {
                                    val fileParentDir = desFile.parentFile
                                    if (fileParentDir != null) {
                                        if (!fileParentDir.exists()) {
                                            fileParentDir.mkdirs()
                                        }
                                        fileParentDir.createNewFile()
                                    }
                                }
                                FileOutputStream(desFile).use { out ->
                                    val buffer = ByteArray(BUFF_SIZE)
                                    var realLength: Int
                                    while (true) {
                                        realLength = it.read(buffer)
                                        if (realLength <= 0)
                                            break
                                        out.write(buffer, 0, realLength)
                                    }
                                }
                                // Only extracted files are listed, never directory entries or
                                // skipped names.
                                fileList.add(desFile)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils.w(TAG, "upZipSelectedFile error: ${e.message}")
                // On any error the list is dropped and null is returned, although files written
                // earlier remain.
                return null
            }
            return fileList
        }

        private fun isInsideDir(file: File, baseDir: File): Boolean {
            // Canonical paths resolve ".." and symlinks. The separator suffix keeps "/data/out2"
            // from passing as inside "/data/out", and an entry that resolves to the base folder
            // itself fails the check.
            val basePath = baseDir.canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            return file.canonicalPath.startsWith(prefix)
        }

        @JvmStatic
        fun getEntriesNames(zipFile: File): ArrayList<String>? {
            val entryNames = ArrayList<String>()
            try {
                // A null enumeration means the archive could not be read, which is reported to the
                // caller as null.
                val entries = getEntriesEnumeration(zipFile) ?: return null
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement() as ZipEntry
                    val name = getEntryName(entry)
                    // getEntryName returns null only when it caught an error, so such entries are
                    // left out of the list.
                    if (name != null) {
                        entryNames.add(name)
                    }
                }
            } catch (e: Throwable) {
                LogUtils.w(TAG, "getEntriesNames error: ${e.message}")
                return null
            }
            return entryNames
        }

        /**
         * Entries come back in the order ZipFile.entries() gives them, and the result is null if
         * the archive cannot be opened.
         */
        @JvmStatic
        fun getEntriesEnumeration(zipFile: File?): Enumeration<*>? {
            try {
                // The entries are copied before the ZipFile closes, so the enumeration stays
                // readable.
                return ZipFile(zipFile).use { Collections.enumeration(it.entries().toList()) }
            } catch (e: Throwable) {
                LogUtils.w(TAG, "getEntriesEnumeration error: ${e.message}")
                return null
            }
        }

        @JvmStatic
        fun getEntryComment(entry: ZipEntry): String? {
            try {
                // This is null when the entry has no comment, the same result as the error path.
                return entry.comment
            } catch (e: Throwable) {
                LogUtils.w(TAG, "getEntryComment error: ${e.message}")
                return null
            }
        }

        @JvmStatic
        fun getEntryName(entry: ZipEntry): String? {
            try {
                return entry.name
            } catch (e: Throwable) {
                LogUtils.w(TAG, "getEntryName error: ${e.message}")
                return null
            }
        }
    }
}
