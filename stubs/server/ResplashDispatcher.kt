/*
 * Stands in for the app's backend (the /comic/... API of the Retrofit services in data.*): a
 * MockWebServer Dispatcher that computes every answer from the records and the in-memory state.
 */
package com.dornetec.resplash.server

import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.artist.ArtistDetail
import com.dornetec.resplash.data.artist.ArtistDetailData
import com.dornetec.resplash.data.category.Category
import com.dornetec.resplash.data.photo.model.Data
import com.dornetec.resplash.data.photo.model.PhotoTag
import com.dornetec.resplash.data.photo.model.PhotoTagResponse
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.data.showcase.ShowCaseDetailPhotos
import com.dornetec.resplash.data.showcase.ShowCaseList
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.data.showcase.ShowCasePhotos
import com.dornetec.resplash.data.tbk.MaterialResponse
import com.dornetec.resplash.data.tbk.Resultlist
import com.dornetec.resplash.data.tbk.SmallImages
import com.dornetec.resplash.data.tbk.TBKResponse
import com.dornetec.resplash.data.ttad.ADConfig
import com.dornetec.resplash.data.user.model.User
import com.dornetec.resplash.data.user.model.UserInfo
import com.dornetec.resplash.data.user.model.UserMessageResponse
import com.dornetec.resplash.data.user.model.UserPhotoLikeAndCollectResponse
import com.dornetec.resplash.data.user.model.UserResponse
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.data.video.VideoListResponse
import com.dornetec.resplash.data.video.VideoRes
import com.dornetec.resplash.data.video.category.VideoCategory
import com.dornetec.resplash.ui.pay.WechatPayOrder
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.lang.reflect.Type
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class ResplashDispatcher(val state: ServerState) : Dispatcher() {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /** Test hook: an answer that replaces the route of this path (e.g. a failure). */
    val overrides = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()

    /** One request: its query parameters and form fields, and the base URL it came in on. */
    private inner class Call(val request: RecordedRequest) {
        val url = request.requestUrl!!
        val base = "http://" + (request.getHeader("Host") ?: "${url.host}:${url.port}")
        val form: Map<String, String> =
            if (request.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true)
                request.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
                    val kv = it.split('=', limit = 2)
                    decode(kv[0]) to decode(kv.getOrElse(1) { "" })
                }
            else emptyMap()

        fun param(name: String): String? = url.queryParameter(name) ?: form[name]
        fun text(name: String): String? = param(name)?.takeIf { it.isNotBlank() }
        fun int(name: String): Int? = text(name)?.toIntOrNull()
        fun media(kind: String, id: String, width: Int, height: Int, ext: String = "png") =
            "$base/media/$kind/${id}_${width}x$height.$ext"

        fun <T> page(list: List<T>): List<T> {
            val page = (int("page") ?: 1).coerceAtLeast(1)
            val size = (int("pageSize") ?: 20).coerceIn(1, 100)
            return list.drop((page - 1) * size).take(size)
        }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: return MockResponse().setResponseCode(400)
        overrides[path]?.let { return it(request) }
        return try {
            synchronized(state) { route(Call(request), path) } ?: MockResponse().setResponseCode(404)
        } catch (e: Exception) {
            MockResponse().setResponseCode(500).setBody(e.toString())
        }
    }

    private fun route(c: Call, path: String): MockResponse? = when {
        path.startsWith("/media/") -> media(c, path.removePrefix("/media/"))
        path.startsWith("/comic/html/") -> html(path.substringAfterLast('/').substringBefore('.'))
        else -> when (path) {
            // photos
            "/comic/photo/list" -> photoPage(c, photos(c.text("type"), c.text("order")).filter {
                (c.text("cid") == null || it.cid == c.text("cid")) &&
                    (c.text("artist_id") == null || it.artist.toString() == c.text("artist_id"))
            })
            "/comic/photo/similar" -> state.photo(c.text("photo_id")?.substringBefore(','))?.let { p ->
                photoPage(c, photos(p.type, "new").filter { it.cid == p.cid && it.id != p.id })
            }
            "/comic/photo/search/list" -> photoPage(c, searchPhotos(c.param("query").orEmpty(), c.text("type")))
            "/comic/photo/tag/list" -> photoPage(c, photos(null, "new").filter { c.int("tag_id") in it.tags })
            "/comic/photo/tags" -> state.photo(c.text("photo_id")?.substringBefore(','))?.let { p ->
                json(PhotoTagResponse(p.tags.mapNotNull { id -> state.records.tags.firstOrNull { it.id == id } }
                    .map { PhotoTag(it.id, it.name) }))
            }
            "/comic/photo/download" -> state.photo(c.text("photo_id"))?.let { p ->
                state.trackedDownloads[p.id] = (state.trackedDownloads[p.id] ?: 0) + 1
                json(mapOf("url" to wallPhoto(c, p).path))
            }
            "/comic/rank/photos" -> state.records.ranks.firstOrNull { it.rank_id == c.int("rank_id") }?.let { r ->
                photoPage(c, r.photos.mapNotNull { state.photo(it) })
            }
            "/comic/rank/list" -> json(c.page(state.records.ranks).map { r ->
                Rank(r.rank_id, r.rank_name, r.rank_tip, r.rank_update, r.photos.mapNotNull { state.photo(it) }.map { wallPhoto(c, it) })
            }, listType(Rank::class.java))
            "/comic/category/list" -> json(c.page(state.records.categories).map {
                Category(it.id, it.name, c.media("category", it.id, 300, 400))
            }, listType(Category::class.java))
            // artists
            "/comic/artist/list" -> artistList(c, state.records.artists.filter { c.text("type") == null || it.type == c.text("type") })
            "/comic/artist/search/list" -> artistList(c, state.records.artists.filter { matches(it.username, c.param("query")) })
            "/comic/artist/info" -> state.artist(c.int("artist_id"))?.let { json(artist(c, it, previews = true)) }
            "/comic/artist/detail" -> state.artist(c.int("artist_id"))?.let { a ->
                json(ArtistDetail(ArtistDetailData(a.pix_id.toString(), state.records.photos.count { it.artist == a.pix_id },
                    a.bookmarks, a.follows + state.users.count { a.pix_id.toString() in it.follows }, a.region, a.comment, a.twitter)))
            }
            // showcases
            "/comic/showcase/list" -> json(ShowCaseList(c.page(state.records.showcases).map { showcase(c, it) }))
            "/comic/showcase/search/list" -> json(ShowCaseList(c.page(state.records.showcases
                .filter { matches(it.title, c.param("query")) }).map { showcase(c, it) }))
            "/comic/showcase/detail" -> state.records.showcases.firstOrNull { it.id == c.text("showcase_id") }?.let { s ->
                json(ShowCaseDetailPhotos(c.page(s.photos.mapNotNull { state.photo(it) }).map { ShowCasePhotos(wallPhoto(c, it), "photo") }))
            }
            // videos
            "/comic/video/new/list" -> videoPage(c, videos("new", null))
            "/comic/video/hot/list" -> videoPage(c, videos("hot", null))
            "/comic/video/rec/list" -> videoPage(c, videos("rec", null))
            "/comic/video/category/new/list" -> videoPage(c, videos("new", c.text("cid")))
            "/comic/video/category/hot/list" -> videoPage(c, videos("hot", c.text("cid")))
            "/comic/video/category/list" -> json(c.page(state.records.videoCategories).map {
                VideoCategory(it.id, it.name, c.media("vcategory", it.id, 300, 400))
            }, listType(VideoCategory::class.java))
            "/comic/video/insert" -> insertVideo(c)
            // ads, goods, pay, update
            "/comic/ad/config" -> json(state.adConfig, ADConfig::class.java)
            "/comic/goods/list" -> json(TBKResponse(MaterialResponse(Resultlist(c.page(state.records.goods).map { g ->
                val img = c.media("goods", g.item_id.orEmpty(), 300, 300)
                val link = "${c.base}/comic/goods/item?id=${g.item_id}"
                g.copy(pict_url = img, white_image = img, small_images = SmallImages(listOf(img)),
                    click_url = link, coupon_click_url = link, coupon_share_url = link)
            }))))
            "/comic/goods/item" -> state.records.goods.firstOrNull { it.item_id == c.text("id") }?.let { html(it.title.orEmpty()) }
            "/comic/pay/alipay/order" -> order(c, "alipay").let { o ->
                text("app_id=0&method=alipay.trade.app.pay&out_trade_no=${o.id}&total_amount=${o.amount}&subject=${o.subject}&sign=unsigned")
            }
            "/comic/pay/wechat/order" -> order(c, "wechat").let { o ->
                json(WechatPayOrder("YOUR_WECHAT_APP_ID", "0", o.id, "Sign=WXPay", o.id.reversed(),
                    (System.currentTimeMillis() / 1000).toString(), "unsigned"))
            }
            "/comic/update/app" -> json(state.records.appUpdate)
            else -> if (path.startsWith("/comic/user/")) user(c, path.removePrefix("/comic/user/")) else null
        }
    }

    // ---- photos

    private fun likes(p: PhotoRecord) = p.likeCount + state.users.count { p.id in it.likes }

    /** Photos of a type ("ve"/"la", null for both) in an order: "new", "hot" or "rec". */
    private fun photos(type: String?, order: String?): List<PhotoRecord> {
        val all = state.records.photos.filter { type == null || it.type == type }
            .sortedWith(compareByDescending<PhotoRecord> { it.date }.thenBy { it.id })
        return when (order) {
            "hot" -> all.sortedByDescending { likes(it) }
            "rec" -> all.filter { it.rec }
            else -> all
        }
    }

    private fun tagNames(p: PhotoRecord) = p.tags.mapNotNull { id -> state.records.tags.firstOrNull { it.id == id }?.name }

    private fun matches(text: String?, query: String?) =
        !query.isNullOrBlank() && text != null && text.contains(query.trim(), ignoreCase = true)

    /** Photos whose tags or artist name contain the query, newest first. */
    private fun searchPhotos(query: String, type: String?) = photos(type, "new").filter { p ->
        tagNames(p).any { matches(it, query) } || matches(state.artist(p.artist)?.username, query)
    }

    private fun wallPhoto(c: Call, p: PhotoRecord) = WallPhoto(
        p.id,
        c.media("photo", p.id, p.width / 4, p.height / 4),
        c.media("photo", p.id, p.width / 16, p.height / 16),
        c.media("photo", p.id, p.width / 8, p.height / 8),
        tagNames(p).joinToString(" ") { it.substringBefore('/') },
        p.width, p.height, p.size,
        likes(p),
        p.collectCount + state.users.count { p.id in it.collects },
        p.downloadCount + (state.trackedDownloads[p.id] ?: 0),
        p.shareCount,
        p.type,
        state.artist(p.artist)?.let { artist(c, it, previews = false) },
        false,
        p.vip
    )

    private fun photoPage(c: Call, list: List<PhotoRecord>) = json(Data(c.page(list).map { wallPhoto(c, it) }))

    // ---- artists, showcases

    /** An artist; with previews, its three newest photos (one if it has fewer than three). */
    private fun artist(c: Call, a: ArtistRecord, previews: Boolean): Artist {
        val own = if (previews) photos(null, "new").filter { it.artist == a.pix_id } else emptyList()
        return Artist(a.pix_id, a.username, c.media("avatar", "a${a.pix_id}", 160, 160), a.type,
            if (previews) own.take(if (own.size >= 3) 3 else 1).map { wallPhoto(c, it) } else null)
    }

    private fun artistList(c: Call, list: List<ArtistRecord>) =
        json(c.page(list).map { artist(c, it, previews = true) }, listType(Artist::class.java))

    private fun showcase(c: Call, s: ShowcaseRecord) =
        ShowCaseListDetail(s.id, s.title, c.media("showcase", s.id, 480, 270), "showcase", s.description, s.date)

    // ---- videos

    private fun videos(order: String, cid: String?): List<VideoRecord> {
        val all = state.videos.filter { cid == null || it.category == cid }
            .sortedWith(compareByDescending<VideoRecord> { it.atime.orEmpty() }.thenBy { it.id })
        return when (order) {
            "hot" -> all.sortedByDescending { it.play }
            "rec" -> all.filter { it.rec }
            else -> all
        }
    }

    private fun videoPage(c: Call, list: List<VideoRecord>) = json(VideoListResponse(VideoRes(c.page(list).map { v ->
        val film = "${c.base}/media/video/${v.id}.mp4"
        VideoDetailBean(v.id, v.play, v.download, v.click, v.width, v.height, film, film,
            c.media("poster", v.id, 350, 540), v.desc, v.atime, v.category, v.name, v.vip)
    })))

    private fun insertVideo(c: Call): MockResponse {
        val id = c.text("id")?.takeIf { wanted -> state.videos.none { it.id == wanted } }
            ?: "u${state.insertedVideos.size + 1}"
        state.insertedVideos.add(VideoRecord(id, c.param("name"), c.param("desc"), c.param("category"), c.param("atime"),
            c.int("play") ?: 0, c.int("download") ?: 0, c.int("click") ?: 0, c.int("width"), c.int("height"), false, 0))
        return text(id)
    }

    // ---- media, pages, pay

    private fun media(c: Call, rest: String): MockResponse? {
        val kind = rest.substringBefore('/')
        val name = rest.substringAfter('/').substringBeforeLast('.')
        return when (kind) {
            "video" -> MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(Media.video(name)))
            "upload" -> state.uploads[name]?.let { (type, bytes) ->
                MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
            }
            else -> {
                val (id, w, h) = Media.parseName(name, 300, 300)
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(Media.png("$kind/$id", w, h)))
            }
        }
    }

    private fun html(title: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>")

    private fun order(c: Call, channel: String): PayOrder {
        // No payment provider is contacted here. The order is only appended to state.orders, with
        // an id made from System.nanoTime(). The Alipay and WeChat order routes then answer it
        // with sign=unsigned. Alipay and WeChat Pay accept only orders signed by the merchant's
        // server, so the app's pay SDKs cannot complete a payment from these answers.
        val o = PayOrder("o${System.nanoTime()}", channel, c.param("amount").orEmpty(), c.param("subject").orEmpty(), c.text("user_id"))
        state.orders.add(o)
        return o
    }

    // ---- accounts

    private fun info(u: ServerUser) = UserInfo(u.id.toString(), u.email, u.username, u.imageHead, u.gender, u.location,
        u.comment, u.likes.size.toString(), u.collects.size.toString(), u.follows.size.toString(), if (u.vip) 1 else 0)

    private fun message(code: Int, message: String) = json(UserMessageResponse(code, message))

    private fun user(c: Call, action: String): MockResponse? {
        val email = c.text("email")
        return when (action) {
            "code" -> {
                val type = c.text("type")
                val known = state.userByEmail(email) != null
                when {
                    email == null || !email.contains('@') -> message(-1, "邮箱格式不正确")
                    type == "register" && known -> message(-2, "该邮箱已注册")
                    type == "forget" && !known -> message(-2, "该邮箱未注册")
                    type != "register" && type != "forget" -> message(-1, "验证码类型错误")
                    else -> {
                        val code = (100000..999999).random().toString()
                        state.verifyCodes["$email|$type"] = code
                        // The code is only printed to this server's standard output and kept in
                        // state.verifyCodes, even though the answer says it was sent. A real
                        // e-mail verification backend delivers the code to the address instead. A
                        // test must therefore read the code from the log or from state.verifyCodes
                        // before calling register or password.
                        println("[resplash-server] verify code for $email ($type): $code")
                        message(0, "验证码已发送")
                    }
                }
            }
            "register" -> when {
                state.userByEmail(email) != null -> message(-2, "该邮箱已注册")
                email == null || c.text("password") == null -> message(-1, "请填写邮箱和密码")
                state.verifyCodes["$email|register"] != c.text("code") -> message(-1, "验证码错误")
                else -> {
                    state.verifyCodes.remove("$email|register")
                    state.users.add(ServerUser(10001 + state.users.size, email, c.text("password")!!, email.substringBefore('@')))
                    message(0, "注册成功")
                }
            }
            "password" -> {
                val u = state.userByEmail(email)
                when {
                    u == null -> message(-2, "该邮箱未注册")
                    c.text("password") == null -> message(-1, "请填写新密码")
                    state.verifyCodes["$email|forget"] != c.text("code") -> message(-1, "验证码错误")
                    else -> {
                        state.verifyCodes.remove("$email|forget")
                        u.password = c.text("password")!!
                        message(0, "密码修改成功")
                    }
                }
            }
            "login" -> {
                val u = state.userByEmail(email)
                when {
                    u == null -> json(UserResponse(-1, "用户不存在", null))
                    u.password != c.text("password") -> json(UserResponse(-1, "密码错误", null))
                    else -> json(UserResponse(0, "登录成功", info(u)))
                }
            }
            "login/third" -> {
                val uid = c.text("uid")
                val key = "${c.text("platform")}:$uid"
                if (uid == null) json(UserResponse(-1, "登录失败", null)) else {
                    val u = state.users.firstOrNull { it.thirdId == key }
                        ?: ServerUser(10001 + state.users.size, "", "", c.text("name") ?: "用户$uid",
                            c.text("iconurl"), thirdId = key).also { state.users.add(it) }
                    json(UserResponse(0, "登录成功", info(u)))
                }
            }
            "logout" -> text((state.user(c.text("user_id")) != null).toString())
            "info" -> state.user(c.text("user_id"))?.let { json(UserResponse(0, "", info(it))) }
                ?: json(UserResponse(-1, "用户不存在", null))
            "profile" -> state.users.firstOrNull { it.username == c.text("username") }?.let {
                json(User(it.id.toString(), it.username, it.imageHead))
            }
            "modify" -> state.user(c.text("user_id"))?.let { u ->
                c.text("username")?.let { u.username = it }
                u.gender = c.param("gender").orEmpty()
                u.location = c.param("location").orEmpty()
                u.comment = c.param("comment").orEmpty()
                message(0, "修改成功")
            } ?: message(-1, "用户不存在")
            "head" -> headImage(c)
            "photo/state" -> state.user(c.text("user_id")).let { u ->
                json(UserPhotoLikeAndCollectResponse(u?.likes?.containsKey(c.text("photo_id")) == true,
                    u?.collects?.containsKey(c.text("photo_id")) == true))
            }
            "like/add" -> toggle(c, "photo_id") { it.likes }
            "like/delete" -> toggle(c, "photo_id", add = false) { it.likes }
            "collect/add" -> toggle(c, "photo_id") { it.collects }
            "collect/delete" -> toggle(c, "photo_id", add = false) { it.collects }
            "follow/add" -> toggle(c, "follow_id") { it.follows }
            "follow/delete" -> toggle(c, "follow_id", add = false) { it.follows }
            "follow/state" -> text((state.user(c.text("user_id"))?.follows?.containsKey(c.text("follow_id")) == true).toString())
            "like/list" -> userPhotos(c) { it.likes }
            "collect/list" -> userPhotos(c) { it.collects }
            "follow/showcase/list" -> json(ShowCaseList(c.page(follows(c, "showcase")
                .mapNotNull { id -> state.records.showcases.firstOrNull { it.id == id } }).map { showcase(c, it) }))
            "follow/artist/list" -> artistList(c, follows(c, null).mapNotNull { state.artist(it.toIntOrNull()) })
            else -> null
        }
    }

    /** Adds or removes (id, type) in a set of the user; true when the user and the item exist. */
    private fun toggle(c: Call, idName: String, add: Boolean = true, set: (ServerUser) -> MutableMap<String, String>): MockResponse {
        val u = state.user(c.text("user_id"))
        val id = c.text(idName)
        val type = c.text("type")
        val exists = when (type) {
            "ve", "la" -> state.photo(id) != null
            "showcase" -> state.records.showcases.any { it.id == id }
            else -> state.artist(id?.toIntOrNull()) != null
        }
        if (u == null || id == null || type == null || !exists) return text("false")
        if (add) { set(u).remove(id); set(u)[id] = type } else set(u).remove(id)
        return text("true")
    }

    /** The user's liked or collected photos of one type, latest first. */
    private fun userPhotos(c: Call, set: (ServerUser) -> Map<String, String>): MockResponse {
        val u = state.user(c.text("user_id"))
        val ids = u?.let(set)?.filterValues { it == c.text("type") }?.keys?.reversed().orEmpty()
        return photoPage(c, ids.mapNotNull { state.photo(it) })
    }

    /** Ids the user follows, latest first: showcases ("showcase") or artists (any other type). */
    private fun follows(c: Call, type: String?): List<String> =
        state.user(c.text("user_id"))?.follows?.filterValues { if (type == null) it != "showcase" else it == type }
            ?.keys?.reversed().orEmpty()

    private fun headImage(c: Call): MockResponse {
        val boundary = c.request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return message(-1, "上传失败")
        var userId: String? = null
        var image: Pair<String, ByteArray>? = null
        MultipartReader(c.request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val bytes = part.body.readByteArray()
                if (disposition.contains("filename=")) image = (part.headers["Content-Type"] ?: "image/png") to bytes
                else if (disposition.contains("name=\"user_id\"")) userId = bytes.toString(Charsets.UTF_8).trim()
            }
        }
        val u = state.user(userId) ?: return message(-1, "用户不存在")
        val img = image ?: return message(-1, "上传失败")
        val name = "u${u.id}-${state.uploads.size + 1}"
        state.uploads[name] = img
        u.imageHead = "${c.base}/media/upload/$name"
        return message(0, "头像修改成功")
    }

    // ---- answers

    private fun listType(element: Class<*>): Type = Types.newParameterizedType(List::class.java, element)

    private fun json(value: Any, type: Type = if (value is Map<*, *>) Any::class.java else value.javaClass): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(moshi.adapter<Any>(type).toJson(value))

    private fun text(body: String) = MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body)

    private fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")
}
