// Stand-ins for shrunk OkHttp and kotlinx.coroutines classes, handing on to those libraries.
package bmc

import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient

class e10(builder: B = B(), private val client: OkHttpClient = builder.b.build()) : Call.Factory by client {
    fun a() = B(client.newBuilder())

    class B(val b: OkHttpClient.Builder = OkHttpClient.Builder()) {
        fun a(timeout: Long, unit: TimeUnit) { b.connectTimeout(timeout, unit) }
        fun c(timeout: Long, unit: TimeUnit) { b.readTimeout(timeout, unit) }
        var z = 10_000
            set(value) { field = value; b.writeTimeout(value.toLong(), TimeUnit.MILLISECONDS) }
    }
}

object Rx0 {
    fun b(duration: Long, unit: TimeUnit) = unit.toMillis(duration).toInt()
}

object RJ {
    suspend fun <T> e0(context: CoroutineContext, block: suspend CoroutineScope.() -> T) = withContext(context, block)
}

object zs {
    val b = Dispatchers.IO
}

typealias PB = (Int) -> Unit
