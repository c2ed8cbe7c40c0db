package com.dornetec.resplash.ui

import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dornetec.resplash.R
import com.dornetec.resplash.server.ResplashServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Shows [fragment] in a plain activity in the app's theme (the host of pages whose only app host is MainActivity). */
fun <F : Fragment> hostInActivity(fragment: F): F {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }
    hosts += controller
    val activity = controller.setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

/**
 * The ids the running server stand-in lists for [pathAndQuery] (e.g. "/comic/photo/list?..."): under [key],
 * or the whole answer when [key] is null.
 */
fun serverIds(pathAndQuery: String, key: String? = "object_list", idName: String = "id"): List<String> {
    val body = serverBody(pathAndQuery)
    val list = if (key == null) JSONArray(body) else JSONObject(body).getJSONArray(key)
    return (0 until list.length()).map { list.getJSONObject(it).getString(idName) }
}

/** Pulls [swipe] as a user does: its refresh listener runs. */
fun pull(swipe: SwipeRefreshLayout) {
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** The running server stand-in's answer to [pathAndQuery]. */
fun serverBody(pathAndQuery: String): String {
    val url = ResplashServer.server!!.url(pathAndQuery)
    return OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string()
}

private val hosts = mutableListOf<ActivityController<*>>()

/** Destroys the hosts of [hostInActivity]: their pages stop observing the app's shared LiveData. */
fun closeHosts() {
    hosts.forEach { it.pause().stop().destroy() }
    hosts.clear()
}
