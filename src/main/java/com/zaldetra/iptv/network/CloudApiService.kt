/*
 * Fetches version.json from the base URL and parses the response body into a JSON object for
 * update checks.
 */
package com.zaldetra.iptv.network

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class CloudApiService(private val client: OkHttpClient, private val baseUrl: String) {
    fun getLatestVersion(): JSONObject =
        client.newCall(Request.Builder().url(baseUrl + "version.json").build()).execute()
            .use { JSONObject(it.body!!.string()) }
}
