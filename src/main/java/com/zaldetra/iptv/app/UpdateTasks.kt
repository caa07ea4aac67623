// UpdateManager's background work and its result.
package com.zaldetra.iptv.app

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Outcome of an update check; size is the expected download length in bytes, which DownloadApkTask
 * divides by to report progress.
 */
data class UpdateInfo(val available: Boolean, val version: String, val url: String, val size: Long)

class CheckForUpdatesTask(private val manager: UpdateManager) : suspend (CoroutineScope) -> UpdateInfo {
    override suspend fun invoke(scope: CoroutineScope): UpdateInfo {
        // A failed request or a missing JSON key throws out of invoke rather than giving available
        // = false.
        val latest = manager.cloudApi.getLatestVersion()
        // available is true only when the server's versionCode is higher: 3 against VERSION_CODE 1
        // gives true, and equal codes give false.
        return UpdateInfo(
            latest.getInt("versionCode") > BuildConfig.VERSION_CODE,
            latest.getString("versionName"), latest.getString("url"), latest.getLong("size")
        )
    }
}

class DownloadApkTask(
    private val manager: UpdateManager, private val fileName: String, private val downloadUrl: String,
    private val size: Long, private val progressFn: (Int) -> Unit
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File {
        val file = File(manager.getUpdateDir(), fileName)
        // A non-success status throws IOException before the output file is opened, so an existing
        // file of that name is left untouched.
        manager.downloadClient.newCall(Request.Builder().url(downloadUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val input = response.body!!.byteStream()
            file.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var done = 0L
                var count = input.read(buffer)
                while (count >= 0) {
                    output.write(buffer, 0, count)
                    done += count
                    // Percent of size written, reported after each buffer read: 52,428,800 of
                    // 104,857,600 bytes gives 50.
                    progressFn((done * 100 / size).toInt())
                    count = input.read(buffer)
                }
            }
        }
        return file
    }
}
