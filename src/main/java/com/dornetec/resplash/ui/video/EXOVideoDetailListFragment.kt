/*
 * Shows a list of videos one page at a time, snapped by a PagerSnapHelper, and plays the page the
 * list settles on in a newly built ExoPlayer. The items come from
 * VideoDetailListActivity.videoList, and the list opens at its clickPosition. A player is built
 * when scrolling settles on a new single child, or when a child attaches while it is the only one.
 * A player is released when its child detaches, and onStop, onStart and onDestroy pause, resume
 * and release the last visible one. Like, collect, download and wallpaper taps arrive from the
 * adapter through itemEventCallback. Download and wallpaper taps store their item, progress bar
 * and flags in fields, then request write permission; the permission result reads those fields to
 * start the download.
 */
package com.dornetec.resplash.ui.video

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.observe
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.data.video.db.CollectionVideo
import com.dornetec.resplash.data.video.db.LikeVideo
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.widget.DonutProgress
import com.dornetec.resplash.ui.widget.recyclerview.SpacingItemDecoration
import com.dornetec.resplash.util.NetworkState
import com.dornetec.resplash.util.download.DownloadVideoListener
import com.dornetec.resplash.util.download.startDownloadVideo
import com.dornetec.resplash.util.exo.ExoPlayerUtil
import com.dornetec.resplash.util.hasWritePermission
import com.dornetec.resplash.util.isWifiNetwork
import com.dornetec.resplash.util.showRequestPermissionDialog
import com.dornetec.resplash.util.toast
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.VideoListener
import com.liulishuo.filedownloader.BaseDownloadTask
import org.koin.androidx.viewmodel.ext.android.viewModel

class EXOVideoDetailListFragment : BaseSwipeRecyclerViewFragment<VideoDetailBean>() {

    /**
     * Set by DownloadVideoListener.onStart, so it holds only the most recently started task. It is
     * paused when a new page settles and again in onDestroy.
     */
    var downloadTask: BaseDownloadTask? = null
    private var lastImageView: ImageView? = null
    /**
     * The page that last received a player. The scroll listener compares the settled child against
     * it so that settling again on the same view builds nothing.
     */
    private var lastTargetSnapView: View? = null
    /**
     * True after a wallpaper tap and false after a download tap, then passed to startDownloadVideo
     * when permission returns.
     */
    private var isWallpaper = false
    /**
     * Registered in onCreateView, so a launch before that point would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestDownloadPermission: ActivityResultLauncher<String>
    /**
     * Holds the tapped item from the click until the permission result arrives, where it is
     * dereferenced with !!.
     */
    private var videoDetailBean: VideoDetailBean? = null
    private var progressBar: DonutProgress? = null
    val viewModel: VideoViewModel by viewModel()
    private var playImageView: ImageView? = null
    /**
     * Captured in onStop together with lastImageView and playImageView, so that onStart can resume
     * the same page and onDestroy can release its player.
     */
    private var lastVideoView: PlayerView? = null
    override val spanCount: Int = 1
    /**
     * Both factories are created in onViewCreated, and both player builders dereference them with
     * !!. They must therefore exist before the first child attaches.
     */
    private var renderersFactory: RenderersFactory? = null
    private var mediaSourceFactory: MediaSourceFactory? = null
    /**
     * Replaced by each newly built player. Releasing happens through the detached PlayerView's own
     * player, not through this field.
     */
    private var player: SimpleExoPlayer? = null
    private var mediaItem: MediaItem? = null
    private val pagerSnapHelper = PagerSnapHelper()
    /**
     * Starts at 1 and is incremented once for each new page the scroll listener settles on.
     */
    private var scrollCount = 1
    /**
     * The wallpaper tap copies the adapter's flag here, and the download tap forces it to false.
     */
    private var isMute = true
    /**
     * Declared above pagedListAdapter on purpose, because property initializers run in order; if
     * the two were swapped, the adapter would receive a null callback.
     */
    val itemEventCallback: EXOVideoDetailListAdapter.ItemEventCallback =
        object : EXOVideoDetailListAdapter.ItemEventCallback {
            override fun onVideoVideo(videoView: VideoView, position: Int) {
                super.onVideoVideo(videoView, position)
            }

            override fun setVolumeButtonState(
                volumeButton: TextView,
                volumeImage: ImageView,
                first: Boolean
            ) {
                super.setVolumeButtonState(volumeButton, volumeImage, first)
                // On the first call (first true) the stored preference sets the label and icon. On
                // later calls the label text is written back: if the label equals the text used
                // when videoWallpaperMute is true, the preference becomes true, and otherwise
                // false.
                if (first) {
                    if (sharedPreferencesRepository.videoWallpaperMute) {
                        volumeButton.text = "无声壁纸"
                        volumeImage.setImageResource(R.drawable.baseline_volume_mute_24)
                    } else {
                        volumeButton.text = "有声壁纸"
                        volumeImage.setImageResource(R.drawable.baseline_volume_down_24)
                    }
                } else {
                    sharedPreferencesRepository.videoWallpaperMute = volumeButton.text == "无声壁纸"
                }
            }


            override fun onVideoWallpaperClick(
                videoDetailBean: VideoDetailBean,
                progressBar: DonutProgress,
                isMute: Boolean
            ) {
                super.onVideoWallpaperClick(videoDetailBean, progressBar, isMute)
                // The tap's state is stored before the permission request, because the result
                // callback registered in onCreateView reads these fields, not the tap arguments.
                this@EXOVideoDetailListFragment.isMute = isMute
                isWallpaper = true
                this@EXOVideoDetailListFragment.videoDetailBean = videoDetailBean
                this@EXOVideoDetailListFragment.progressBar = progressBar
                showRequestPermissionDialog(requireActivity() as BaseActivity)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            override fun setLikeButtonState(
                likeVideo: VideoDetailBean,
                likeButton: TextView,
                first: Boolean
            ) {
                setLikeButtonState2(likeVideo, likeButton, first)
            }

            override fun setCollectButtonState(
                collectVideo: VideoDetailBean,
                collectButton: TextView,
                first: Boolean
            ) = setCollectButtonState2(collectVideo, collectButton, first)

            override fun onClickDownloadVideo(
                videoDetailBean: VideoDetailBean,
                progressBar: DonutProgress
            ) {
                super.onClickDownloadVideo(videoDetailBean, progressBar)
                // A plain download always uses unmuted audio, whatever the volume button shows.
                this@EXOVideoDetailListFragment.isMute = false
                isWallpaper = false
                this@EXOVideoDetailListFragment.videoDetailBean = videoDetailBean
                this@EXOVideoDetailListFragment.progressBar = progressBar
                showRequestPermissionDialog(requireActivity() as BaseActivity)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    override var pagedListAdapter: EXOVideoDetailListAdapter = EXOVideoDetailListAdapter(itemEventCallback)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Snapping leaves one item settled in view, which is what the childCount == 1 checks below
        // rely on.
        pagerSnapHelper.attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.addItemDecoration(
            SpacingItemDecoration(
                requireContext(),
                R.dimen.keyline_0
            )
        )
        // Built once per view creation and shared by every player this fragment builds later.
        renderersFactory = ExoPlayerUtil.buildRenderersFactory(
            activity,
            false
        )
        val dataSourceFactory = ExoPlayerUtil.getDataSourceFactory(
            activity
        )
        mediaSourceFactory = DefaultMediaSourceFactory(
            dataSourceFactory
        )
    }

    override fun observeEvents() {
        // Swipe-to-refresh is turned off because this list is filled only from the activity's
        // static list, never reloaded here.
        binding.swipeRefreshLayout.isEnabled = false
        // A null list gives size ?: 0 = 0, as does an empty one, so both cases show the EMPTY
        // state instead of the list.
        if (VideoDetailListActivity.videoList?.size ?: 0 > 0) {
            updatePagedList(VideoDetailListActivity.videoList!!)
            binding.recyclerView.scrollToPosition(VideoDetailListActivity.clickPosition)
            updateNetworkState(NetworkState.SUCCESS)
        } else {
            updateRefreshState(NetworkState.EMPTY)
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acts only when scrolling has stopped and exactly one child is attached.
                // Mid-swipe, two pages may be attached, so childCount 2 is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.childCount == 1) {
                    val snapView = recyclerView.getChildAt(0)
                    if (snapView != null && snapView != lastTargetSnapView) {
                        // Any running download is paused as soon as the user moves to another
                        // page.
                        downloadTask?.pause()
                        ++scrollCount
                        val videoView = snapView.findViewById<PlayerView>(R.id.video_view)
                        val thumbView = snapView.findViewById<ImageView>(R.id.thumb_view)
                        // Requires the adapter to have stored the video URL as a String in the
                        // PlayerView's tag; any other tag type fails the cast.
                        mediaItem = MediaItem.fromUri(Uri.parse(videoView.tag as String))
                        // If the fragment is detached, activity is null, so no player is built and
                        // apply is skipped, yet lastTargetSnapView is still updated.
                        val player = activity?.let {
                            SimpleExoPlayer.Builder(it, renderersFactory!!)
                                .setMediaSourceFactory(mediaSourceFactory!!)
                                .build()
                        }
                        this@EXOVideoDetailListFragment.player = player

                        player?.apply {
                            // The true flag lets ExoPlayer request and handle audio focus itself.
                            setAudioAttributes(AudioAttributes.DEFAULT, true)
                            // Hides the thumbnail once the video shows its first frame
                            addVideoListener(object : VideoListener {
                                override fun onRenderedFirstFrame() {
                                    thumbView.animate().alpha(0f).start()
                                }
                            })
                            playWhenReady = true
                            // Starts as soon as it is buffered and loops the single item, so each
                            // page replays endlessly.
                            repeatMode = Player.REPEAT_MODE_ONE
                            videoView.player = this@EXOVideoDetailListFragment.player
                            setMediaItem(this@EXOVideoDetailListFragment.mediaItem!!, false)
                            prepare()
                        }
                        lastTargetSnapView = snapView
                    }
                }
            }
        })
        binding.recyclerView.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                // The detached child's player is released and its thumbnail is faded back in.
                val videoView = view.findViewById<PlayerView>(R.id.video_view)
                val thumbView = view.findViewById<ImageView>(R.id.thumb_view)
                videoView.player?.release()
                thumbView.animate().alpha(1.0F).start()
            }

            // Covers the first layout, where no scroll happens. For example, after
            // scrollToPosition(3) only item 3 attaches, childCount is 1, and that page gets its
            // player here.
            override fun onChildViewAttachedToWindow(view: View) {
                val snapView = binding.recyclerView.getChildAt(0)
                if (snapView != null && binding.recyclerView.childCount == 1) {
                    isWifiNetwork(activity!!)
                    val videoView = snapView
                        .findViewById<PlayerView>(R.id.video_view)
                    val thumbView = snapView
                        .findViewById<ImageView>(R.id.thumb_view)
                    mediaItem = MediaItem.fromUri(Uri.parse(videoView.tag as String))
                    val player = activity?.let {
                        SimpleExoPlayer.Builder(it, renderersFactory!!)
                            .setMediaSourceFactory(mediaSourceFactory!!)
                            .build()
                    }
                    this@EXOVideoDetailListFragment.player = player

                    player?.apply {
                        setAudioAttributes(AudioAttributes.DEFAULT, true)
                        // Hides the thumbnail once the video shows its first frame
                        addVideoListener(object : VideoListener {
                            override fun onRenderedFirstFrame() {
                                thumbView.animate().alpha(0f).start()
                            }
                        })
                        playWhenReady = true
                        repeatMode = Player.REPEAT_MODE_ONE
                        videoView.player = this@EXOVideoDetailListFragment.player
                        setMediaItem(this@EXOVideoDetailListFragment.mediaItem!!, false)
                        prepare()
                    }
                    // Settling again on this page then builds no second player.
                    lastTargetSnapView = snapView
                }
            }
        })
    }

    /**
     * With first true, it only observes the stored like flag and can turn selection on, never off.
     * Otherwise the button's current selection decides the toggle: selected means delete by id,
     * and unselected means copy the bean into a LikeVideo and insert it.
     */
    private fun setLikeButtonState2(
        likeVideo: VideoDetailBean,
        likeButton: TextView,
        first: Boolean
    ) {
        if (first) {
            // Observing with viewLifecycleOwner ends the observation when the view is destroyed,
            // not when the fragment is.
            viewModel.getLikeVideoCountById(likeVideo.id!!).observe(viewLifecycleOwner) {
                if (it) {
                    likeButton.isSelected = true
                }
            }
        } else {
            if (likeButton.isSelected) {
                likeButton.isSelected = false
                viewModel.deleteLikeVideo(likeVideo.id!!)
            } else {
                likeButton.isSelected = true
                // The arguments are positional, so their order must match the LikeVideo
                // constructor's parameter order.
                val likeVideo = LikeVideo(
                    likeVideo.id!!,
                    likeVideo.play,
                    likeVideo.download,
                    likeVideo.click,
                    likeVideo.width,
                    likeVideo.height,
                    likeVideo.video,
                    likeVideo.view_video,
                    likeVideo.img,
                    likeVideo.desc,
                    likeVideo.atime,
                    likeVideo.category,
                    likeVideo.name
                )
                viewModel.addLikeVideo(likeVideo)
            }
        }
    }

    /**
     * Mirrors setLikeButtonState2 but uses the collection table and CollectionVideo instead of
     * likes.
     */
    private fun setCollectButtonState2(
        collectVideo: VideoDetailBean,
        collectButton: TextView,
        first: Boolean
    ) {
        if (first) {
            viewModel.getCollectionVideoCountById(collectVideo.id!!).observe(viewLifecycleOwner) {
                if (it) {
                    collectButton.isSelected = true
                }
            }
        } else {
            if (collectButton.isSelected) {
                collectButton.isSelected = false
                viewModel.deleteCollectionVideo(collectVideo.id!!)
            } else {
                collectButton.isSelected = true
                // Positional arguments again, so their order must match CollectionVideo's
                // constructor.
                val collectionVideo = CollectionVideo(
                    collectVideo.id!!,
                    collectVideo.play,
                    collectVideo.download,
                    collectVideo.click,
                    collectVideo.width,
                    collectVideo.height,
                    collectVideo.video,
                    collectVideo.view_video,
                    collectVideo.img,
                    collectVideo.desc,
                    collectVideo.atime,
                    collectVideo.category,
                    collectVideo.name
                )
                viewModel.addCollectionVideo(collectionVideo)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here, before the fragment reaches STARTED, because the Activity Result API
        // does not allow registration after that point.
        requestDownloadPermission =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                // Permission is checked again through hasWritePermission, and the boolean the
                // contract passes in is ignored.
                if (requireActivity().hasWritePermission()) {
                    // Uses the item, progress bar and flags stored by the last tap, so a second
                    // tap before this result arrives replaces them.
                    startDownloadVideo(
                        videoDetailBean!!,
                        requireActivity() as BaseActivity,
                        progressBar!!,
                        isWallpaper, isMute,
                        sharedPreferencesRepository,
                        object : DownloadVideoListener {
                            // Keeps the running task so it can be paused later
                            override fun onStart(task: BaseDownloadTask) {
                                downloadTask = task
                            }
                        }
                    )
                } else {
                    // Shown when the permission is still missing after the request.
                    activity.toast("需要您先给下载权限哦！")
                }
            }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Pauses whichever child is attached at index 0 and remembers its views. The thumbnail and
     * play icon are shown again so the page looks stopped while in the background.
     */
    override fun onStop() {
        super.onStop()
        val snapView = binding.recyclerView.getChildAt(0)
        if (snapView != null) {
            val videoView = snapView.findViewById<PlayerView>(R.id.video_view)
            val thumbView = snapView.findViewById<ImageView>(R.id.thumb_view)
            val play_view = snapView.findViewById<ImageView>(R.id.play_view)
            lastImageView = thumbView
            playImageView = play_view
            play_view.visibility = View.VISIBLE
            lastImageView!!.animate().alpha(1f).start()
            videoView.player?.pause()
            lastVideoView = videoView
        }
    }

    /**
     * Runs only after an onStop has stored a view, so the very first start does nothing here.
     */
    override fun onStart() {
        super.onStart()
        if (lastVideoView != null) {
            lastVideoView?.player?.play()
            // After a 100 ms delay, the play icon is hidden and the thumbnail fades out again.
            lastVideoView?.postDelayed({
                playImageView?.visibility = View.GONE
                lastImageView?.animate()?.alpha(0f)?.start()
            }, 100)
        }
    }

    /**
     * lastVideoView is set only in onStop, which runs before onDestroy, so the paused page's
     * player is released here.
     */
    override fun onDestroy() {
        lastVideoView?.player?.release()
        lastVideoView = null
        downloadTask?.pause()
        super.onDestroy()
    }

    override val emptyStateTitle get() =
        getString(R.string.empty_state_title)

    /**
     * The empty state shows only a title, with no subtitle text.
     */
    override val emptyStateSubtitle get() = ""

    /**
     * Uses the same keyline_0 dimension as the SpacingItemDecoration added in onViewCreated.
     */
    override val itemSpacing: Int get() = resources.getDimensionPixelSize(R.dimen.keyline_0)

    companion object {
        const val EXTRA_PHOTO_ID = "extra_photo_id"
        const val EXTRA_PHOTO = "extra_photo"
        const val EXTRA_PHOTO_URL = "extra_photo_url"
        const val EXTRA_PHOTO_SEARCH = "extra_photo_search"
        const val EXTRA_PHOTO_SHOWCASE = "extra_photo_showcase"

        // Takes no arguments, because the list and starting position are read from
        // VideoDetailListActivity's static fields.
        fun newInstance() =
            EXOVideoDetailListFragment()
    }
}
