/*
 * Paged adapter with a single row type. The layout id item_tiktok_exo doubles as the view type, so
 * onCreateViewHolder can inflate it directly. Each bind hands the adapter's current
 * itemEventCallback to an EXOGridVideoDetailViewHolder, which routes all row clicks back through
 * it. Rows are matched by id and redrawn when the beans are not equal.
 */
package com.dornetec.resplash.ui.video

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.ui.widget.DonutProgress
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class EXOVideoDetailListAdapter(itemEventCallback: ItemEventCallback) :
        BasePagedListAdapter<VideoDetailBean>(diffCallback) {

    /**
     * Mutable, but a new value reaches only rows bound afterwards; rows already bound keep
     * listeners holding the old callback.
     */
    var itemEventCallback: ItemEventCallback = itemEventCallback
    /**
     * Set from the parent on each holder creation; reading it before the first onCreateViewHolder
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        // Works because getItemViewType returns a layout resource id, which inflate accepts as is.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_tiktok_exo -> {
                EXOGridVideoDetailViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // May be null for a placeholder; the holder then leaves the row unchanged.
        val video = getItem(position)
        if (getItemViewType(position) == R.layout.item_tiktok_exo) {
            // The cast holds because onCreateViewHolder builds only this holder type.
            val viewHolder = holder as EXOGridVideoDetailViewHolder
            viewHolder.bind(video, itemEventCallback = this.itemEventCallback)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val video = getItem(position)
        video?.id
        return R.layout.item_tiktok_exo
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<VideoDetailBean>() {
            override fun areItemsTheSame(oldItem: VideoDetailBean, newItem: VideoDetailBean): Boolean {
                // Identity is the id alone, so a changed bean with the same id is animated as a
                // change, not a remove plus insert.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: VideoDetailBean, newItem: VideoDetailBean): Boolean {
                // Uses VideoDetailBean's equals; when it returns false, the row is rebound.
                return oldItem == newItem
            }
        }
    }

    /**
     * Each method has an empty default body, so implementers override only the events they handle;
     * first separates the initial draw from a user click.
     */
    interface ItemEventCallback  {
        //设置点赞按钮状态
        fun setLikeButtonState(likeVideo: VideoDetailBean, likeButton: TextView, first: Boolean){}
        //设置收藏按钮状态
        fun setCollectButtonState(collectVideo: VideoDetailBean, collectButton: TextView, first: Boolean){}

        fun setVolumeButtonState(volumeButton: TextView, volumeImage: ImageView, first: Boolean){}

        fun onClickDownloadVideo(videoDetailBean: VideoDetailBean, progressBar: DonutProgress){}

        fun onVideoVideo(videoView: VideoView, position: Int){}

        fun onVideoWallpaperClick(videoDetailBean: VideoDetailBean,progressBar: DonutProgress,isMute: Boolean) {}

    }

}
