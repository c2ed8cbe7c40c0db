/*
 * Binds the header of the showcase detail list. It loads the showcase cover, renders the
 * description as HTML and adds a follow button and an image banner. Follow state is loaded through
 * the optional ShowCaseDetailAdapter callback, and clicks on the button go to that same callback;
 * with no callback the button does nothing. The banner gets a new adapter on each bind, with a
 * circle indicator.
 */
package com.dornetec.resplash.ui.showcase.detail

import android.text.Html
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.databinding.ItemShowcaseHeaderBinding
import com.dornetec.resplash.util.loadPhotoThumbnail
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator

class HeaderShowCaseDetailViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemShowcaseHeaderBinding by viewBinding()

    fun bind(showcase: ShowCaseListDetail?, callback: ShowCaseDetailAdapter.ItemEventCallback? = null) {
        if (showcase != null) {
            binding.headerPhotoImageView.loadPhotoThumbnail(showcase.cover!!, "#ffffff")

            // The description is parsed as HTML, so its tags appear as styled text.
            val spanned = Html.fromHtml(showcase.description)
            binding.showcaseContentTextView.text = spanned

            // The callback receives the button view itself and sets its follow state.
            callback?.let{
                it.onLoadFollowStatus(binding.moreTextView)
            }

            binding.moreTextView.setOnClickListener {
                callback?.let{
                    it.onFollowClick(binding.moreTextView)
                }
            }

            // The banner uses these four fixed image addresses and never reads them from the
            // showcase.
            val picUrls = listOf("https://img.zcool.cn/community/01b72057a7e0790000018c1bf4fce0.png",
                "https://img.zcool.cn/community/016a2256fb63006ac7257948f83349.jpg",
                "https://img.zcool.cn/community/01233056fb62fe32f875a9447400e1.jpg",
                "https://img.zcool.cn/community/01700557a7f42f0000018c1bd6eb23.jpg")

            // The binding exposes Banner with generic types that Kotlin cannot check, so the cast
            // fixes them as String items with an image adapter.
            @Suppress("UNCHECKED_CAST")
            val banner = binding.banner as Banner<String, BannerImageAdapter<String>>
            banner.addBannerLifecycleObserver(null)
                .setIndicator(CircleIndicator(banner.context))
                .setAdapter(object : BannerImageAdapter<String>(picUrls) {
                    // Each banner page loads its image address into the holder's ImageView, with
                    // white as the colour argument.
                    override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
                        holder.imageView.loadPhotoThumbnail(data, "#ffffff")
                    }
                })
        }
    }

}
