// UpdateManager's suspend bodies and their result, which the shrinker moved into classes of their own.
package bmc

import com.zaldetra.iptv.app.BuildConfig
import com.zaldetra.iptv.app.UpdateManager
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation

data class xx0(val available: Boolean, val version: String, val url: String, val size: Long)

class Dx0(private val manager: UpdateManager, completion: Continuation<*>?) : suspend (CoroutineScope) -> xx0 {
    override suspend fun invoke(scope: CoroutineScope): xx0 {
        val latest = manager.cloudApi.getLatestVersion()
        return xx0(
            latest.getInt("versionCode") > BuildConfig.VERSION_CODE,
            latest.getString("versionName"), latest.getString("url"), latest.getLong("size")
        )
    }
}

class Gx0(
    private val manager: UpdateManager, private val fileName: String, private val downloadUrl: String,
    private val size: Long, private val progressFn: (Int) -> Unit, completion: Continuation<*>?
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File {
        val file = File(manager.getUpdateDir(), fileName)
        manager.downloadClient.newCall(Request.Builder().url(downloadUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val input = response.body!!.byteStream()
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var done = 0L
                var count = input.read(buffer)
                while (count >= 0) {
                    output.write(buffer, 0, count)
                    done += count
                    progressFn((done * 100 / size).toInt())
                    count = input.read(buffer)
                }
            }
        }
        return file
    }
}
