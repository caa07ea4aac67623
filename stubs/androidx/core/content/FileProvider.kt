// Stand-in for androidx.core's FileProvider (not served here): its path lookup.
package androidx.core.content

import android.content.Context
import android.content.pm.PackageManager
import org.xmlpull.v1.XmlPullParser
import java.io.File

object FileProvider {
    class Strategy(val a: String, val b: HashMap<String, File>)

    fun b(context: Context, authority: String): Strategy {
        val roots = HashMap<String, File>()
        val pm = context.packageManager
        val parser = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)!!
            .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "cache-path") {
                roots[parser.getAttributeValue(null, "name")] =
                    File(context.cacheDir, parser.getAttributeValue(null, "path")).canonicalFile
            }
        }
        return Strategy(authority, roots)
    }
}
