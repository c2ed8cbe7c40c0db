/*
 * Creates each Retrofit service interface as a Koin singleton from the one shared Retrofit
 * instance, so all services share its base URL, client and converters.
 */
package com.dornetec.resplash.di

import com.dornetec.resplash.data.artist.ArtistService
import com.dornetec.resplash.data.category.CategoryService
import com.dornetec.resplash.data.download.DownloadService
import com.dornetec.resplash.data.pay.PayService
import com.dornetec.resplash.data.photo.PhotoService
import com.dornetec.resplash.data.rank.RankService
import com.dornetec.resplash.data.showcase.ShowCaseService
import com.dornetec.resplash.data.tbk.TBKService
import com.dornetec.resplash.data.ttad.ADConfigService
import com.dornetec.resplash.data.user.UserService
import com.dornetec.resplash.data.video.InsertVideoService
import com.dornetec.resplash.data.video.VideoService
import org.koin.dsl.module
import retrofit2.Retrofit

/** Koin: the Retrofit services. */
val serviceModule = module {
    // create builds a proxy implementation whose methods are checked on their first call, so a bad
    // annotation surfaces at that call.
    single { get<Retrofit>().create(PhotoService::class.java) }
    single { get<Retrofit>().create(CategoryService::class.java) }
    single { get<Retrofit>().create(ArtistService::class.java) }
    single { get<Retrofit>().create(RankService::class.java) }
    single { get<Retrofit>().create(ShowCaseService::class.java) }
    single { get<Retrofit>().create(VideoService::class.java) }
    single { get<Retrofit>().create(InsertVideoService::class.java) }
    single { get<Retrofit>().create(UserService::class.java) }
    single { get<Retrofit>().create(ADConfigService::class.java) }
    // DownloadService takes full URLs through @Url, so the base URL applies only when a relative
    // URL is passed.
    single { get<Retrofit>().create(DownloadService::class.java) }
    single { get<Retrofit>().create(TBKService::class.java) }
    single { get<Retrofit>().create(PayService::class.java) }
}
