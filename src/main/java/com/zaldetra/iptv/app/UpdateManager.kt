/*
 * Handles in-app updates: checking and downloading run as task objects on the IO dispatcher,
 * downloaded APKs live in an updates folder under the app cache, stale files there are deleted,
 * and the system installer is launched on the chosen file. Downloads use a client built from the
 * injected one, and installation builds a content URI by matching the file against the provider's
 * configured roots, with a plain file URI on older releases.
 */
package com.zaldetra.iptv.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.zaldetra.iptv.network.CloudApiService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

@Singleton
class UpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    val cloudApi: CloudApiService,
    private val httpClient: OkHttpClient
) {
    val TAG = "UpdateManager"

    // Derived from the shared client with longer timeouts for large APK downloads
    val downloadClient: OkHttpClient = httpClient.newBuilder().apply {
        connectTimeout(30L, TimeUnit.SECONDS)
        // The read timeout is the longest because it limits the wait between reads of a large
        // response body, not the whole transfer.
        readTimeout(180L, TimeUnit.SECONDS)
        writeTimeout(30L, TimeUnit.SECONDS)
    }.build()

    suspend fun checkForUpdates(): UpdateInfo {
        // The task object serves as the coroutine block and is given this manager, so the work
        // runs off the main thread.
        return withContext(Dispatchers.IO, CheckForUpdatesTask(this))
    }

    suspend fun downloadApk(downloadUrl: String, fileName: String, size: Long, progressFn: (Int) -> Unit): File {
        return withContext(Dispatchers.IO, DownloadApkTask(this, fileName, downloadUrl, size, progressFn))
    }

    fun getUpdateDir(): File {
        val dir = File(context.cacheDir, "updates")
        // The folder is created on every lookup, so callers can list or write without checking
        // that it exists; the result of mkdirs is ignored.
        dir.mkdirs()
        return dir
    }

    fun cleanupOldApks(targetVersion: String) {
        // Only an exact name match survives, so for target "2.1" just romaniadigitala_2.1.apk is
        // kept and every other entry is deleted.
        val keepName = "romaniadigitala_${targetVersion}.apk"
        getUpdateDir().listFiles()?.forEach {
            if (it.name != keepName) it.delete()
        }
    }

    fun cleanupUpdateDir() {
        getUpdateDir().listFiles()?.forEach { it.delete() }
    }

    fun cleanup() {}

    fun installApk(apkFile: File) {
        apkFile.name
        apkFile.length()
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val strategy = FileProvider.getPathStrategy(context, "red.code.romaniadigitala.fileprovider")
            val canonicalPath = try {
                apkFile.canonicalPath
            } catch (e: IOException) {
                throw IllegalArgumentException("Failed to resolve canonical path for $apkFile")
            }
            // Pick the configured root with the longest path that contains the file
            var bestRoot: Map.Entry<String, File>? = null
            // The longest matching root wins, so with roots "/a" and "/a/cache", the file
            // "/a/cache/updates/x.apk" maps to the second one.
            for (root in strategy.roots.entries) {
                val rootPath = root.value.path
                if (canonicalPath.startsWith(rootPath)
                    && (bestRoot == null || rootPath.length > bestRoot.value.path.length)
                ) {
                    bestRoot = root
                }
            }
            if (bestRoot == null) {
                throw IllegalArgumentException("Failed to find configured root that contains $canonicalPath")
            }
            val rootPath = bestRoot.value.path
            // A root that ends with a slash already consumes the separator; otherwise one extra
            // character is skipped. With the example above this yields "updates/x.apk".
            val relativePath = if (rootPath.endsWith("/")) canonicalPath.substring(rootPath.length)
            else canonicalPath.substring(rootPath.length + 1)
            // The root's key becomes the first path segment; slashes in the relative part are left
            // unencoded so the path keeps its folders.
            val encodedPath = Uri.encode(bestRoot.key) + "/" + Uri.encode(relativePath, "/")
            Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build()
        } else {
            Uri.fromFile(apkFile)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is needed because the context is the application context, which has no activity
        // task; the read grant lets the installer open the content URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        context.startActivity(intent)
    }
}
