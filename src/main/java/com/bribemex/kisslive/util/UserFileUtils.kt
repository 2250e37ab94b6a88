/*
 * Keeps user data as text in one file under the disk cache directory, reading and writing it on
 * the IO dispatcher. The wrapper functions catch every exception from readFile and writeFile, so
 * callers get an empty string on a failed read and nothing at all on a failed write.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.app.AppApplication
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Built once when this file's top-level properties initialize, so AppApplication.mContext must
 * already be set by then.
 */
val filePath: String = "${FileUtil.getDiskCachePath(AppApplication.mContext)}/user/user.txt"

suspend fun readUserDataFromFile(): String {
    return try {
        readFile()
    } catch (e: Exception) {
        ""
    }
}

suspend fun writeUserDataToFile(data: String) {
    try {
        writeFile(data)
    } catch (e: Exception) {
    }
}

suspend fun readFile(): String {
    return withContext(Dispatchers.IO) {
        suspendCoroutine { continuation ->
            try {
                val file = File(filePath)
                if (file.exists()) {
                    continuation.resume(file.readText())
                } else {
                    // A missing file reads as an empty string, the same result as a failed read
                    // through the wrapper.
                    continuation.resume("")
                }
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }
}

suspend fun writeFile(content: String) {
    withContext(Dispatchers.IO) {
        suspendCoroutine<Unit> { continuation ->
            try {
                val directory = File(filePath).parentFile
                if (directory != null && !directory.exists()) {
                    directory.mkdirs()
                }
                File(filePath).writeText(content)
                continuation.resume(Unit)
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }
}
