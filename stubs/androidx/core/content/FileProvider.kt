// Stand-in for androidx.core's FileProvider (not served here): its path lookup.
package androidx.core.content

import android.content.Context
import android.content.pm.PackageManager
import org.xmlpull.v1.XmlPullParser
import java.io.File

object FileProvider {
    class SimplePathStrategy(val authority: String, val roots: HashMap<String, File>)

    fun getPathStrategy(context: Context, authority: String): SimplePathStrategy {
        val roots = HashMap<String, File>()
        val pm = context.packageManager
        val parser = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)!!
            .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only cache-path entries are read here; androidx's FileProvider also maps files-path,
            // external-path and other tags.
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "cache-path") {
                roots[parser.getAttributeValue(null, "name")] =
                    File(context.cacheDir, parser.getAttributeValue(null, "path")).canonicalFile
            }
        }
        return SimplePathStrategy(authority, roots)
    }
}
