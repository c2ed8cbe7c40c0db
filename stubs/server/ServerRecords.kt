/*
 * Stands in for the backend's database: the records of resplash-data.json (read from the class
 * path) and, in memory, the users, verify codes, likes, collections, follows, orders and counters.
 */
package com.dornetec.resplash.server

import com.dornetec.resplash.data.tbk.GoodsDetail
import com.dornetec.resplash.data.ttad.ADConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class NamedRecord(val id: String, val name: String)

class TagRecord(val id: Int, val name: String)

class ArtistRecord(
    val pix_id: Int,
    val username: String,
    val type: String,
    val region: String?,
    val comment: String?,
    val twitter: String?,
    val bookmarks: Int,
    val follows: Int
)

class PhotoRecord(
    val id: String,
    val type: String,
    val cid: String,
    val artist: Int,
    val tags: List<Int>,
    val vip: Int,
    val rec: Boolean,
    val date: String,
    val width: Int,
    val height: Int,
    val size: Int,
    val likeCount: Int,
    val collectCount: Int,
    val downloadCount: Int,
    val shareCount: Int
)

class ShowcaseRecord(val id: String, val title: String, val description: String, val date: String, val photos: List<String>)

class RankRecord(
    val rank_id: Int,
    val rank_name: String,
    val rank_tip: String,
    val rank_update: String,
    val photos: List<String>
)

class VideoRecord(
    val id: String,
    val name: String?,
    val desc: String?,
    val category: String?,
    val atime: String?,
    val play: Int,
    val download: Int,
    val click: Int,
    val width: Int?,
    val height: Int?,
    val rec: Boolean,
    val vip: Int
)

/** The app update on offer, in XUpdate's JSON form (the answer to /comic/update/app). */
class UpdateRecord(val Code: Int, val Msg: String, val UpdateStatus: Int, val VersionCode: Int, val VersionName: String, val ModifyContent: String)

class Records(
    val categories: List<NamedRecord>,
    val tags: List<TagRecord>,
    val artists: List<ArtistRecord>,
    val photos: List<PhotoRecord>,
    val showcases: List<ShowcaseRecord>,
    val ranks: List<RankRecord>,
    val videoCategories: List<NamedRecord>,
    val videos: List<VideoRecord>,
    val goods: List<GoodsDetail>,
    val adConfig: ADConfig,
    val appUpdate: UpdateRecord
) {
    companion object {
        const val RESOURCE = "/com/dornetec/resplash/server/resplash-data.json"

        fun load(moshi: Moshi): Records {
            val json = Records::class.java.getResourceAsStream(RESOURCE)
                ?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: throw IllegalStateException("$RESOURCE is not on the class path")
            return moshi.adapter(Records::class.java).fromJson(json)!!
        }
    }
}

/** A registered user; password is the MD5 hex the app sends. */
class ServerUser(
    val id: Int,
    var email: String,
    var password: String,
    var username: String,
    var imageHead: String? = null,
    var gender: String = "",
    var location: String = "",
    var comment: String = "",
    var vip: Boolean = false,
    var thirdId: String? = null
) {
    /** photo id to type ("ve"/"la"), latest last */
    val likes = LinkedHashMap<String, String>()
    val collects = LinkedHashMap<String, String>()
    /** follow id to type ("showcase", "artist", "general"), latest last */
    val follows = LinkedHashMap<String, String>()
}

/** An order that was asked for; nothing ever marks it paid. */
class PayOrder(val id: String, val channel: String, val amount: String, val subject: String, val userId: String?)

/** Everything the server keeps between requests. */
class ServerState(val records: Records) {
    var adConfig: ADConfig = records.adConfig
    val users = ArrayList<ServerUser>()
    /** "<email>|<type>" to the last code sent */
    val verifyCodes = HashMap<String, String>()
    val orders = ArrayList<PayOrder>()
    val insertedVideos = ArrayList<VideoRecord>()
    /** photo id to downloads reported through the tracking route */
    val trackedDownloads = HashMap<String, Int>()
    /** uploaded avatars by media name */
    val uploads = HashMap<String, Pair<String, ByteArray>>()

    val videos: List<VideoRecord> get() = records.videos + insertedVideos

    fun photo(id: String?) = records.photos.firstOrNull { it.id == id }
    fun artist(id: Int?) = records.artists.firstOrNull { it.pix_id == id }
    fun user(id: String?) = users.firstOrNull { it.id.toString() == id }
    fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email, ignoreCase = true) }

    companion object {
        fun create(): ServerState =
            ServerState(Records.load(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
    }
}
