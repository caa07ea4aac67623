/*
 * Supplies the installed version code that update checks compare against the server's.
 */
package com.zaldetra.iptv.app

// Android's build writes this class; Maven does not.
object BuildConfig {
    const val VERSION_CODE = 1
}
