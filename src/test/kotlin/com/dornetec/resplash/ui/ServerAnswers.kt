/*
 * Helpers that ask ResplashServer directly for the bodies the app receives, or change what it
 * answers. serverIds and serverBody make their own blocking OkHttp call to the same path and query
 * the app requests. The expected values therefore match what the app sees, as long as the server
 * answers the same request the same way each time. answerFirstPage puts an override into the
 * dispatcher, keyed by path alone.
 */
package com.dornetec.resplash.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dornetec.resplash.server.ResplashServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * The ids the running server stand-in lists for [pathAndQuery] (e.g. "/comic/photo/list?..."): under [key],
 * or the whole answer when [key] is null.
 */
fun serverIds(pathAndQuery: String, key: String? = "object_list", idName: String = "id"): List<String> {
    val body = serverBody(pathAndQuery)
    // With key null the body is read as a top-level array; otherwise as an object whose array sits
    // under key.
    val list = if (key == null) JSONArray(body) else JSONObject(body).getJSONArray(key)
    // getString turns numeric ids into strings, so an id of 42 yields "42", matching the string
    // ids the screens expose.
    return (0 until list.length()).map { list.getJSONObject(it).getString(idName) }
}

/** Pulls [swipe] as a user does: its refresh listener runs. */
fun pull(swipe: SwipeRefreshLayout) {
    // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
    // skipping the gesture and the spinner; if no listener is set, the cast fails with an
    // exception.
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** The running server stand-in's answer to [pathAndQuery]. */
fun serverBody(pathAndQuery: String): String {
    val url = ResplashServer.server!!.url(pathAndQuery)
    // A blocking call made on the calling thread with a fresh client; body!! throws if the
    // response has no body.
    return OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string()
}

/** The running server stand-in answers page 1 of [path] with [body] (a list), later pages with none. */
fun answerFirstPage(path: String, body: String) {
    // A request whose page parameter is "1" gets body; any other page, or none, gets "[]", an
    // empty list that ends paging.
    ResplashServer.dispatcher!!.overrides[path] = { MockResponse().setBody(if (it.requestUrl?.queryParameter("page") == "1") body else "[]") }
}
