/*
 * Stands in for the app's backend server: starts the ResplashDispatcher on a MockWebServer at
 * 127.0.0.1 and points the app at it (System properties resplash.api.url and, for update checks, xupdate.server).
 */
package com.dornetec.resplash.server

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.net.InetAddress

object ResplashServer {

    const val API_URL_PROPERTY = "resplash.api.url"
    /** The XUpdate stand-in's setting: update checks go to this server. */
    const val UPDATE_SERVER_PROPERTY = "xupdate.server"

    @Volatile
    var server: MockWebServer? = null
        private set

    @Volatile
    var dispatcher: ResplashDispatcher? = null
        private set

    /** The in-memory state of the running server (users, codes, orders ...). */
    val state: ServerState get() = dispatcher!!.state

    /**
     * Starts a fresh server (records reloaded, no users) on 127.0.0.1 at [port] (0: a free one)
     * and sets resplash.api.url and xupdate.server to it. A server started before is shut down first.
     */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0): MockWebServer {
        stop()
        val d = ResplashDispatcher(ServerState.create())
        val s = MockWebServer()
        s.dispatcher = d
        s.start(InetAddress.getByName("127.0.0.1"), port)
        dispatcher = d
        server = s
        System.setProperty(API_URL_PROPERTY, "http://127.0.0.1:${s.port}/")
        System.setProperty(UPDATE_SERVER_PROPERTY, "http://127.0.0.1:${s.port}/")
        return s
    }

    @JvmStatic
    fun stop() {
        server?.shutdown()
        server = null
        dispatcher = null
        System.clearProperty(API_URL_PROPERTY)
        System.clearProperty(UPDATE_SERVER_PROPERTY)
    }

    /** The last verify code sent to [email] for [type] ("register" / "forget"), if any. */
    @JvmStatic
    fun verifyCode(email: String, type: String): String? = synchronized(state) { state.verifyCodes["$email|$type"] }

    /** Marks the registered user of [email] as VIP or not (nothing else ever does). */
    @JvmStatic
    fun setVip(email: String, vip: Boolean) = synchronized(state) { state.userByEmail(email)!!.vip = vip }

    /** Answers every request to [path] with [response] instead of its route (e.g. a 500). */
    @JvmStatic
    fun override(path: String, response: () -> MockResponse) {
        dispatcher!!.overrides[path] = { response() }
    }
}

/** Runs the server standalone: `ResplashServerKt [port]` (default 8080). */
fun main(args: Array<String>) {
    val s = ResplashServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("[resplash-server] listening on http://127.0.0.1:${s.port}/")
    Thread.currentThread().join()
}
