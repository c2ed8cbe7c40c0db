/*
 * Shows a bottom sheet for one WallPhoto that the caller passes in the arguments, filling in its
 * dimensions, file size, tags, artist profile and like/collect toggles. Tags come from the photo's
 * own space-separated tag string, or from the shared view model when that string is blank. Artist
 * details and the like and collect states arrive later as LiveData from the activity-scoped view
 * model. The isLiked and isCollected flags are written only by those observers and read by the
 * click listeners to choose between adding and deleting. Large-image, download, wallpaper and
 * artist taps are passed on to the callback rather than handled here.
 */
package com.dornetec.resplash.ui.photo.detail

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.PhotoTag
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.databinding.DialogImageDetailBinding
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.widget.recyclerview.SpacingItemDecoration
import com.dornetec.resplash.util.loadArtistIcon
import com.dornetec.resplash.util.loadDuiPhotoThumbnail
import com.dornetec.resplash.util.wallPhoto2UserPhoto
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Bottom sheet with a photo's size, tags, artist, and like/collect state. Other actions are passed
 * to the host through callback: the one given, or, once the system has re-created the sheet (its
 * no-argument constructor), the host DuiPhotoDetailActivity's.
 */
class DetailBottomNavigationDrawer(private val givenCallback: ViewOnClickCallBack? = null) :
    BottomSheetDialogFragment() {

    /**
     * Resolved again on every access: givenCallback wins, and otherwise the attached activity must
     * be a DuiPhotoDetailActivity or the cast throws when a button is tapped.
     */
    internal val callback: ViewOnClickCallBack
        get() = givenCallback ?: (requireActivity() as DuiPhotoDetailActivity).callBack

    companion object {
        val TAG = "DetailBottomNavigationDrawer"
        /**
         * Key under which the caller must store the WallPhoto parcelable; onViewCreated asserts
         * photo.id non-null, so a sheet shown without it throws.
         */
        const val EXTRA_PHOTO = "extra_photo"
    }

    val sharedPreferencesRepository: SharedPreferencesRepository by inject()
    /**
     * Scoped to the host activity, so the sheet shares the activity's instance and its data.
     */
    private val sharedViewModel: WallPhotoDetailViewModel by sharedViewModel()
    /**
     * Both flags stay false until the first emission of their observer in setLikeButtonState or
     * setCollectButtonState.
     */
    private var isLiked = false
    private var isCollected = false
    /**
     * BIND attaches the binding to the view that onCreateView inflates instead of inflating a
     * second layout.
     */
    private val binding: DialogImageDetailBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogCreated = super.onCreateDialog(savedInstanceState)
        // The sheet view and its behavior are configured in the show listener; expanding fully
        // with skipCollapsed means a downward drag hides the sheet instead of stopping at a peek
        // height.
        dialogCreated.setOnShowListener {
            val bottomSheet = dialogCreated.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet).apply {
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
            bottomSheet.background = ColorDrawable(Color.TRANSPARENT)
        }
        return dialogCreated
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ImmersionBar.with(this)
            //隐藏状态栏和导航栏
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        // Inflated by hand here; the viewBinding delegate binds to this view afterwards.
        return inflater.inflate(R.layout.dialog_image_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val photo = arguments?.getParcelable<WallPhoto>(EXTRA_PHOTO)
        if (photo != null) {
            with(binding) {
                widthHeightCountTextView.text =
                    photo.width.toString() + "x" + photo.height.toString()
                // Null or zero leaves the size text as the layout has it; otherwise bytes are
                // divided by 1000 twice and cut to four characters, e.g. 2345678 gives 2.345678,
                // then "2.34M", truncated rather than rounded.
                if (photo.size != null && photo.size != 0) {
                    val sizeStr = (photo.size!!.toDouble() / 1000 / 1000).toString().take(4)
                    sizeCountTextView.text = "${sizeStr}M"
                }

                // Key for the remote tag lookup only: id plus ",ai", or ",an" when the path
                // contains a hyphen; path is asserted non-null here.
                var photoId = photo.id + ",ai"
                if (photo.path!!.contains("-")) photoId =
                    photo.id + ",an"
                // Each space-separated word becomes a PhotoTag with id 0; two spaces in a row
                // yield an empty-string word.
                if (photo.tag != null && photo.tag!!.isNotBlank()) {
                    val tags = photo.tag!!.split(" ")
                    val photoTags = ArrayList<PhotoTag>()
                    for (tagName in tags) {
                        photoTags.add(PhotoTag(0, tagName))
                    }
                    showTags(photoTags)
                } else sharedViewModel.searchPhotoTagLiveData(photoId).observe(this@DetailBottomNavigationDrawer, Observer {
                    showTags(it)
                })

                largeButton.setOnClickListener { callback.onShowLargeImgClick() }
                downloadImgButton.setOnClickListener { callback.onDownloadClick() }
                setAsWallpaperButton.setOnClickListener { callback.onSetWallpaperClick() }
            }
        }

        // The artist section is made visible only here, after the lookup by pix_id emits; a photo
        // without an artist never shows it.
        photo?.artist?.let {
            sharedViewModel.duiSearchArtistLiveData(it.pix_id.toString())
                .observe(viewLifecycleOwner, Observer { artist ->
                    with(binding) {
                        artistContainer.visibility = View.VISIBLE
                        userImageView.loadArtistIcon(artist.image_head)
                        fullNameTextView.text = artist.username

                        // The three sample cards are shown only for exactly three photos; any
                        // other count leaves them as laid out, and each photo's largeCover and
                        // cover are asserted non-null.
                        if (artist.photos?.size == 3) {
                            photoThreeCardView.visibility = View.VISIBLE
                            photoTwoCardView.visibility = View.VISIBLE
                            photoOneCardView.visibility = View.VISIBLE
                            photoOneImageView.loadDuiPhotoThumbnail(
                                artist.photos!![0].largeCover!!,
                                artist.photos!![0].cover!!,
                                "#ffffff"
                            )
                            photoTwoImageView.loadDuiPhotoThumbnail(
                                artist.photos!![1].largeCover!!,
                                artist.photos!![1].cover!!,
                                "#ffffff"
                            )
                            photoThreeImageView.loadDuiPhotoThumbnail(
                                artist.photos!![2].largeCover!!,
                                artist.photos!![2].cover!!,
                                "#ffffff"
                            )
                        }

                        // Every artist-related view reports the same artist to the host.
                        artistContainer.setOnClickListener { callback.onUserClick(artist) }
                        photoOneImageView.setOnClickListener { callback.onUserClick(artist) }
                        photoTwoImageView.setOnClickListener { callback.onUserClick(artist) }
                        photoThreeImageView.setOnClickListener { callback.onUserClick(artist) }
                    }
                })
        }

        // Start observing before the click listeners are set, so isLiked and isCollected reflect
        // the stored state.
        setLikeButtonState(photo?.id!!)
        setCollectButtonState(photo.id)

        // Liked photos are deleted by id plus "_l"; otherwise the photo is converted with the like
        // flag and added. The icon is not changed here but by the observer once the stored state
        // changes.
        binding.likeButton.setOnClickListener {
            if (isLiked) {
                sharedViewModel.deleteLikePhoto("${photo.id}_l")
            } else {
                val dbPhoto = wallPhoto2UserPhoto(photo, true)
                sharedViewModel.addLikePhoto(dbPhoto)
            }
        }
        // Same toggle for collections, using the "_c" suffix and the flag false when converting.
        binding.collectButton.setOnClickListener {
            if (isCollected) {
                sharedViewModel.deleteCollectionPhoto("${photo.id}_c")
            } else {
                val dbPhoto = wallPhoto2UserPhoto(photo, false)
                sharedViewModel.addCollectionPhoto(dbPhoto)
            }
        }
    }

    private fun showTags(tagList: List<PhotoTag>) {
        // An empty list leaves the tag row and its label untouched; a non-empty one gets a
        // horizontal layout, keyline_6 spacing and a fresh adapter.
        if (tagList.isNotEmpty()) {
            binding.tagRecyclerView.visibility = View.VISIBLE
            binding.photoTag.visibility = View.VISIBLE
            val tagAdapter = PhotoTagAdapter(object : PhotoTagAdapter.ItemEventCallback {
                override fun onTagClick(tag: PhotoTag) {
                    // Tapping a tag shows its tag_translation as a short toast.
                    Toast.makeText(binding.tagRecyclerView.context, tag.tag_translation, Toast.LENGTH_SHORT).show()
                }
            })
            binding.tagRecyclerView.layoutManager =
                LinearLayoutManager(binding.tagRecyclerView.context, RecyclerView.HORIZONTAL, false)
            binding.tagRecyclerView.addItemDecoration(
                SpacingItemDecoration(
                    binding.tagRecyclerView.context,
                    R.dimen.keyline_6,
                    0
                )
            )
            binding.tagRecyclerView.adapter = tagAdapter
            tagAdapter.submitList(tagList)
        }
    }

    /**
     * Overload taking the id: observes the stored like state for id plus "_l", which arrives as a
     * Boolean, then stores it and redraws through the Boolean overload.
     */
    private fun setLikeButtonState(id: String) {
        sharedViewModel.getLikePhotoCountById("${id}_l").observe(
            viewLifecycleOwner,
            Observer { isLiked ->
                this.isLiked = isLiked
                setLikeButtonState(isLiked)
            })
    }

    /**
     * Observes the collection state for id plus "_c" and keeps isCollected and the button in step
     * with it.
     */
    private fun setCollectButtonState(id: String) {
        sharedViewModel.getCollectionPhotoCountById("${id}_c").observe(
            viewLifecycleOwner,
            Observer { isCollected ->
                this.isCollected = isCollected
                setCollectButtonState(isCollected)
            })
    }

    /**
     * Only swaps the icon and label; it does not touch isLiked.
     */
    private fun setLikeButtonState(likedByUser: Boolean) {
        binding.likeButton.setImageResource(
            if (likedByUser)
                R.drawable.ic_favorite_filled_24dp
            else
                R.drawable.ic_favorite_border_white_24dp
        )
        binding.likeTextView.setText(if (likedByUser) R.string.liked else R.string.like)
    }

    private fun setCollectButtonState(collectedByUser: Boolean) {
        binding.collectButton.setImageResource(
            if (collectedByUser)
                R.drawable.ic_bookmark_filled_24dp
            else
                R.drawable.ic_bookmark_border_white_24dp
        )
        binding.collectionTextView.setText(
            if (collectedByUser) R.string.collected else R.string.collection
        )
    }

    private fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return true
    }

    /**
     * Implemented by the host; each method handles one tap forwarded from the sheet.
     */
    interface ViewOnClickCallBack {
        fun onUserClick(artist: Artist)
        fun onShowLargeImgClick()
        fun onSetWallpaperClick()
        fun onDownloadClick()
    }
}
