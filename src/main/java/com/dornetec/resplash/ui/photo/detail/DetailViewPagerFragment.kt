/*
 * Shows one photo's detail page inside a pager activity. It reads the WallPhoto from the fragment
 * arguments in onCreate and registers a permission launcher there; onViewCreated then fills in the
 * image, stats, artist, tags and like/collect buttons. The download, wallpaper and long-press
 * handlers all share the downloadType field: each handler sets it and then asks for write
 * permission, and the launcher callback picks the host activity action by that value. Like and
 * collect state lives in the buttons' tag fields. loadSimilarPhoto is public and is not called
 * from this class; it builds a grid of similar photos from the view model's paged list, whose
 * observers onDestroyView removes.
 */
package com.dornetec.resplash.ui.photo.detail

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.goods.GoodsBean
import com.dornetec.resplash.data.photo.model.PhotoTag
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.user.model.User
import com.dornetec.resplash.databinding.ItemPhotoDetailPreviewBinding
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.photo.WallPhotoAdapter
import com.dornetec.resplash.ui.photo.tag.PhotoTagActivity
import com.dornetec.resplash.ui.photo.zoom.LandscapePhotoZoomActivity
import com.dornetec.resplash.ui.photo.zoom.PhotoZoomActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.ui.widget.recyclerview.SpacingItemDecoration
import com.dornetec.resplash.util.error
import com.dornetec.resplash.util.getDpToPx
import com.dornetec.resplash.util.hasWritePermission
import com.dornetec.resplash.util.loadDuiPhotoUrlWithThumbnail
import com.dornetec.resplash.util.loadUserIcon
import com.dornetec.resplash.util.downloadPhoto
import com.dornetec.resplash.util.downloadPhotoWithAnimation
import com.dornetec.resplash.util.setWallpaper
import com.dornetec.resplash.util.showRequestPermissionDialog
import com.dornetec.resplash.util.setupLayoutManager
import com.dornetec.resplash.util.startLoginActivity
import com.dornetec.resplash.util.toast
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DetailViewPagerFragment : Fragment(R.layout.item_photo_detail_preview) {

    /**
     * Set in onCreate from the "photo" argument; the cast throws if that argument is absent or of
     * another type.
     */
    lateinit var photo: WallPhoto
    /**
     * Assigned in onViewCreated, so the click handlers and the permission callback that use it
     * rely on the view having been created first.
     */
    lateinit var detailActivity: WallPhotoDetailViewPagerActivity
    val viewModel: WallPhotoDetailViewModel by viewModel()
    val userViewModel: UserViewModel by viewModel()
    val sharedPreferencesRepository: SharedPreferencesRepository by inject()

    /**
     * Holds one of "download", "wallpaper", "long" or "similar". The permission callback reads it,
     * so the handler that most recently launched the request decides the action.
     */
    private var downloadType = "download"
    /**
     * Set to the photo's largeCover in setPhotoInfo.
     */
    var currentPath: String? = null
    /**
     * Kept so onDestroyView can remove its observers and drop the reference.
     */
    private var similarLiveData: LiveData<PagedList<WallPhoto>>? = null
    /**
     * Registered in onCreate, because the Activity Result API requires registration before the
     * fragment is started.
     */
    private lateinit var requestDownloadPermission: ActivityResultLauncher<String>

    private val REQUEST_CODE = 1
    private var downloadReceiver: BroadcastReceiver? = null

    /**
     * Binds to the view inflated from the layout passed to the Fragment constructor, so it is only
     * usable between onViewCreated and onDestroyView.
     */
    private val binding: ItemPhotoDetailPreviewBinding by viewBinding(CreateMethod.BIND)
    /**
     * Both this field and mSimilarPhoto are assigned only in the similar list's onLongClick, just
     * before that handler launches the permission request.
     */
    private lateinit var mAnimationView: LottieAnimationView
    private lateinit var mSimilarPhoto: WallPhoto

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photo = arguments?.get("photo") as WallPhoto
        // The granted flag passed to the callback is only logged. Whether the action runs is
        // decided by calling hasWritePermission on the activity.
        requestDownloadPermission =
            this.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                error("requestDownloadPermission:${it.toString()}")
                requireActivity().apply {
                    if (hasWritePermission()) {
                        // The "similar" branch reads mSimilarPhoto and mAnimationView. It is only
                        // reached after onLongClick in the similar list has assigned them, which is
                        // the only place that sets downloadType to "similar".
                        when (downloadType) {
                            "download" -> detailActivity.downloadPhotoWithAnimation(photo)
                            "wallpaper" -> detailActivity.setWallpaper(photo)
                            "long" -> detailActivity.downloadPhotoWithAnimation(
                                photo, binding.checkAnimationView
                            )
                            "similar" -> detailActivity.downloadPhoto(
                                mSimilarPhoto, mAnimationView
                            )
                        }
                    } else {
                        // Permission still missing: a toast is shown and nothing is downloaded.
                        activity.toast("需要您先给下载权限哦！")
                    }
                }
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        error("photoId:${photo.id}")
        // The host must be a WallPhotoDetailViewPagerActivity, or this cast throws.
        detailActivity = requireActivity() as WallPhotoDetailViewPagerActivity
        // The goods container is always hidden and the photo container is always shown.
        binding.goodsContainer.root.visibility = View.GONE
        binding.llPhotoContainer.visibility = View.VISIBLE
        setPhotoInfo()
    }

    //设置图片详情
    @SuppressLint("SetTextI18n")
    private fun setPhotoInfo() {
        currentPath = photo.largeCover
        // Type "ve" sets the image height to 600dp and "la" sets it to 340dp. Any other type keeps
        // the height from the layout.
        if (photo.type == "ve") {
            binding.photoImageView.layoutParams.height = 600.getDpToPx()
        } else if (photo.type == "la") {
            binding.photoImageView.layoutParams.height = 340.getDpToPx()
        }
        // Both largeCover and cover are asserted non-null here; a null value throws before any
        // other view is set up.
        binding.photoImageView.loadDuiPhotoUrlWithThumbnail(
            photo.largeCover!!, photo.cover!!,"#ffffff"
        )
        setLikeAndCollectButtonState()
        setPhotoTag()
        // Type "ve" opens PhotoZoomActivity and every other type opens LandscapePhotoZoomActivity.
        // In both cases the photo is passed as "extra_photo".
        binding.photoImageView.setOnClickListener {
            val intent = if (photo.type == "ve") {
                Intent(requireActivity(), PhotoZoomActivity::class.java)
            } else {
                Intent(requireActivity(), LandscapePhotoZoomActivity::class.java)
            }
            intent.putExtra("extra_photo", photo)
            startActivity(intent)
        }
        // The preference is read once, when the view is created, so changing it later has no
        // effect until the view is rebuilt.
        if (sharedPreferencesRepository.longPressDownload) {
            binding.photoImageView.setOnLongClickListener {
                downloadType = "long"
                (requireActivity() as BaseActivity).apply {
                    showRequestPermissionDialog(this)
                    requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                // Returning true consumes the long press, so the zoom click listener does not also
                // fire.
                true
            }
        }

        // The ad container is always cleared and hidden; onDestroyView repeats this.
        binding.ttAdContainer.visibility = View.GONE
        binding.ttAdContainer.removeAllViews()

        // The download and wallpaper buttons follow the same pattern: set downloadType, show the
        // explanation dialog, then launch the permission request whose callback does the work.
        binding.downloadButton.setOnClickListener {
            downloadType = "download"
            (requireActivity() as BaseActivity).apply {
                showRequestPermissionDialog(this)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        binding.setAsWallpaperButton.setOnClickListener {
            downloadType = "wallpaper"
            (requireActivity() as BaseActivity).apply {
                showRequestPermissionDialog(this)
                requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        binding.widthHeightCountTextView.text = "${photo.width}x${photo.height}"
        // The share count view displays the photo's collectCount.
        binding.shareCountTextView.text = "${photo.collectCount}"
        // Null and zero sizes leave the layout text unchanged. Otherwise the size is divided by
        // 1000 twice and cut, not rounded, to four characters: 2345678 becomes "2.34M", and
        // 12345678 becomes "12.3M".
        if (photo.size != null && photo.size != 0) {
            binding.sizeCountTextView.text =
                "${(photo.size!!.toDouble() / 1000 / 1000).toString().take(4)}M"
        }
        // With an artist, the avatar and name are shown, and tapping either opens
        // ArtistDetailActivity with "extra_artist". Without an artist, both views are hidden.
        if (photo.artist != null) {
            binding.userImageView.loadUserIcon(photo.artist!!.image_head)
            binding.userTextView.text = photo.artist!!.username
            binding.userImageView.visibility = View.VISIBLE
            binding.userTextView.visibility = View.VISIBLE
            binding.userImageView.setOnClickListener {
                val intent = Intent(requireActivity(), ArtistDetailActivity::class.java)
                intent.putExtra("extra_artist", photo.artist)
                startActivity(intent)
            }
            binding.userTextView.setOnClickListener {
                val intent = Intent(requireActivity(), ArtistDetailActivity::class.java)
                intent.putExtra("extra_artist", photo.artist)
                startActivity(intent)
            }
        } else {
            binding.userImageView.visibility = View.GONE
            binding.userTextView.visibility = View.GONE
        }
    }

    private fun setPhotoTag() {
        val tagNames = photo.tag
        // The tag string is split on single spaces and empty pieces are dropped; for example, "sky
        // sea" yields the tags "sky" and "sea", each with id 0.
        if (!tagNames.isNullOrBlank()) {
            val tagList = mutableListOf<PhotoTag>()
            tagNames.split(" ").forEach { tagName ->
                if (tagName != "")
                    tagList.add(PhotoTag(0, tagName))
            }

            // If no tag survives the split, the tag views keep whatever visibility the layout gave
            // them.
            if (tagList.isNotEmpty()) {
                binding.tagRecyclerView.visibility = View.VISIBLE
                binding.photoTag.visibility = View.VISIBLE
                binding.tagRecyclerView.apply {
                    val lm =
                        LinearLayoutManager(
                            context, LinearLayoutManager.HORIZONTAL, false
                        )
                    // A decoration is added on every call, so this relies on setPhotoTag running
                    // once per view.
                    addItemDecoration(SpacingItemDecoration(context, R.dimen.keyline_0, 0))
                    layoutManager = lm
                    val tagAdapter = PhotoTagAdapter(object : PhotoTagAdapter.ItemEventCallback {
                        override fun onTagClick(tag: PhotoTag) {
                            val intent = Intent(requireActivity(), PhotoTagActivity::class.java)
                            // The tapped tag's tag_translation is asserted non-null, and only the
                            // part before its first "/" is passed as "extra_tag_name".
                            intent.putExtra("extra_tag_name", tag.tag_translation!!.split("/")[0])
                            startActivity(intent)
                        }
                    })
                    tagAdapter.submitList(tagList)
                    adapter = tagAdapter
                }
            }
        } else {
            binding.tagRecyclerView.visibility = View.GONE
            binding.photoTag.visibility = View.GONE
        }
    }

    //设置点赞收藏状态
    @SuppressLint("SetTextI18n")
    private fun setLikeAndCollectButtonState() {
        // Both tags start as false, so a tap before the server response arrives is treated as "not
        // liked" or "not collected".
        binding.likeButton.tag = false
        binding.collectButton.tag = false
        // Each non-null user id triggers a fresh fetch of like and collect state. The response
        // overwrites the tags and icons, and asserts that both fields are non-null.
        ResplashApplication.userIDLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                userViewModel.getPhotoLikeAndCollectLiveData(it, photo.id, photo.type)
                    .observe(viewLifecycleOwner, Observer { response ->
                        binding.likeButton.tag = response.like
                        binding.collectButton.tag = response.collect
                        setLikeButtonState(response.like!!)
                        setCollectButtonState(response.collect!!)
                    })
            }
        })
        // Logged-out users are sent to login. Otherwise the tag and icon flip at once, before the
        // request finishes, and a toast appears only when the returned LiveData emits true.
        binding.likeButton.setOnClickListener {
            if (ResplashApplication.userIDLiveData.value != null) {
                val likedByUser = binding.likeButton.tag as Boolean
                if (likedByUser) {
                    userViewModel.deleteUserLike(
                        photo.id, photo.type!!
                    ).observe(viewLifecycleOwner, Observer {
                        if (it) detailActivity.toast(R.string.not_liked)
                    })
                } else {
                    userViewModel.addToUserLike(photo.id, photo.type!!)
                        .observe(viewLifecycleOwner, Observer {
                            if (it) detailActivity.toast(R.string.liked)
                        })
                }
                binding.likeButton.tag = !likedByUser
                setLikeButtonState(!likedByUser)
            } else detailActivity.startLoginActivity()
        }
        // Mirrors the like handler, using the collect endpoints and bookmark icons.
        binding.collectButton.setOnClickListener {
            if (ResplashApplication.userIDLiveData.value != null) {
                val collectedByUser = binding.collectButton.tag as Boolean
                if (collectedByUser) {
                    userViewModel.deleteUserCollect(
                        photo.id, photo.type!!
                    ).observe(viewLifecycleOwner, Observer {
                        if (it) detailActivity.toast(R.string.not_collected)
                    })
                } else {
                    userViewModel.addToUserCollect(photo.id, photo.type!!)
                        .observe(viewLifecycleOwner, Observer {
                            if (it) detailActivity.toast(R.string.collected)
                        })
                }
                binding.collectButton.tag = !collectedByUser
                setCollectButtonState(!collectedByUser)
            } else detailActivity.startLoginActivity()
        }
    }

    /**
     * Shows the filled heart when liked and the outlined heart otherwise; setCollectButtonState
     * does the same with bookmark icons.
     */
    fun setLikeButtonState(likedByUser: Boolean) {
        binding.likeButton.setImageResource(
            if (likedByUser) R.drawable.ic_favorite_filled_24dp
            else R.drawable.ic_favorite_border_24dp
        )
    }

    fun setCollectButtonState(collectedByUser: Boolean) {
        binding.collectButton.setImageResource(
            if (collectedByUser) R.drawable.ic_bookmark_filled_24dp
            else R.drawable.ic_bookmark_border_24dp
        )
    }

    //加载相似照片
    @SuppressLint("SetTextI18n")
    fun loadSimilarPhoto() {
        // Ad photos get no similar list, and the recycler view is not made visible.
        if (photo.isAd) {
            return
        }
        // Declared before the adapter so the click callback can reach the adapter through this
        // variable, which is assigned right after construction.
        var similarAdapter: WallPhotoAdapter? = null
        val photoAdapter =
            WallPhotoAdapter(object : WallPhotoAdapter.ItemEventCallback {
                override fun onPhotoClick(photo: WallPhoto, position: Int) {
                    val intent =
                        Intent(requireActivity(), WallPhotoDetailViewPagerActivity::class.java)
                    // Passes the whole similar list and the clicked index to the new pager through
                    // static fields, before starting it.
                    WallPhotoDetailViewPagerActivity.photoList = similarAdapter?.currentList
                    // If the clicked photo is not in the list, indexOf gives -1; a null list makes
                    // the assertion throw.
                    WallPhotoDetailViewPagerActivity.clickPosition =
                        similarAdapter?.currentList?.indexOf(photo)!!
                    startActivity(intent)
                }

                override fun onUserClick(user: User) {
                }

                override fun onLongClick(photo: WallPhoto, animationView: LottieAnimationView) {
                    downloadType = "similar"
                    mSimilarPhoto = photo
                    mAnimationView = animationView
                    (requireActivity() as BaseActivity).apply {
                        showRequestPermissionDialog(this)
                        requestDownloadPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }

                }
            }, (photo.width != null && photo.height != null && photo.width!! < photo.height!!),
                sharedPreferencesRepository
            )
        similarAdapter = photoAdapter
        val isPortrait = photo.width != null && photo.height != null && photo.width!! < photo.height!!
        val spacing = resources.getDimensionPixelSize(R.dimen.keyline_3)
        // A portrait photo gives 3 spans and anything else gives 2. The lookup below makes an ad
        // item span the full count, while normal items take 1.
        val spanCount = if (isPortrait) 3
        else 2
        binding.recyclerView.apply {
            val layoutManager = GridLayoutManager(context, 1).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) =
                        if (photoAdapter.getItem(position)?.isAd == true) spanCount
                        else 1
                }
            }
            setLayoutManager(layoutManager)
            adapter = photoAdapter
            // The span count and spacing are handed on together with the current orientation and
            // the saved layout preference.
            setupLayoutManager(
                resources.configuration.orientation, sharedPreferencesRepository.layout,
                spacing, spanCount
            )
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Half the spacing goes on each side margin; for example, a 16px keyline gives 8px
                // left and 8px right.
                leftMargin = spacing / 2
                rightMargin = spacing / 2
            }.also { layoutParams -> setLayoutParams(layoutParams) }
            setItemViewCacheSize(3)
            // Nested scrolling is turned off, so the grid scrolls with its parent rather than on
            // its own.
            isNestedScrollingEnabled = false
        }
        // The LiveData is stored so onDestroyView can detach from it; each emitted PagedList
        // replaces the adapter's list.
        similarLiveData = viewModel.getSimilarCategoryPhoto(photo.id)
        similarLiveData?.observe(viewLifecycleOwner, Observer { photoAdapter.submitList(it) })
        binding.recyclerView.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Observers are removed and the binding is touched before super.onDestroyView, while the
        // view lifecycle owner and the binding are still valid.
        similarLiveData?.removeObservers(viewLifecycleOwner)
        similarLiveData = null
        binding.ttAdContainer.removeAllViews()
        binding.ttAdContainer.visibility = View.GONE
        super.onDestroyView()
    }

    private fun setGoodsInfo(goodsBean: GoodsBean) {}

}
