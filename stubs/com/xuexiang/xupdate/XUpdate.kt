// Stand-in for XUpdate, com.xuexiang.xupdate (not served): the members the app calls. update() fetches the update
// URL with OkHttp (from the server that the system property xupdate.server names, when it is set: the URL's path and
// query are asked there), reads XUpdate's JSON answer (UpdateStatus, VersionCode, VersionName, ModifyContent) and
// reports it, or the failure, in a toast. It downloads and installs nothing.
package com.xuexiang.xupdate

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

object XUpdate {
    @JvmStatic
    fun newBuild(context: Context) = UpdateManager.Builder(context)
}

class UpdateManager private constructor() {
    class Builder(context: Context) {
        private val context = context.applicationContext
        private var updateUrl = ""

        fun updateUrl(url: String) = apply { updateUrl = url }

        /**
         * The flag is ignored; in XUpdate it lets the download continue in the background.
         */
        fun supportBackgroundUpdate(support: Boolean) = this

        fun update() {
            val request = try {
                // A malformed property or update URL makes toHttpUrl throw
                // IllegalArgumentException, which is caught below and shown as a failure toast
                // instead of crashing the caller.
                val server = System.getProperty(SERVER_PROPERTY)?.toHttpUrl()
                val url = updateUrl.toHttpUrl().let { url ->
                    server?.let { url.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build() } ?: url
                }
                Request.Builder().url(url).build()
            } catch (e: IllegalArgumentException) {
                return report("检查更新失败：${e.message}")
            }
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = report("检查更新失败：${e.message}")

                override fun onResponse(call: Call, response: Response) = response.use {
                    report(if (it.isSuccessful) answer(it.body?.string().orEmpty()) else "检查更新失败：HTTP ${it.code}")
                }
            })
        }

        private fun answer(body: String): String = try {
            val json = JSONObject(body)
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (json.optInt("UpdateStatus") != 0 && json.optLong("VersionCode") > PackageInfoCompat.getLongVersionCode(info)) {
                "发现新版本 ${json.optString("VersionName")}\n${json.optString("ModifyContent")}"
            } else {
                "已是最新版本"
            }
        } catch (e: Exception) {
            "检查更新失败：${e.message}"
        }

        private fun report(message: String) {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
        }
    }

    private companion object {
        /** The system property naming the server (scheme, host, port) that update checks are sent to instead. */
        const val SERVER_PROPERTY = "xupdate.server"
        val client = OkHttpClient()
    }
}
