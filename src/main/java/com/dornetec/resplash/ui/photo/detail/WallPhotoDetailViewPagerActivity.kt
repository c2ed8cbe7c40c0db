/*
 * Shows a swipeable pager of photo detail pages built from the companion photoList, opened at
 * clickPosition, so callers must set both before starting this activity. The pager callbacks keep
 * currentPath and the current page fragment up to date. When scrolling stops on a page, that page
 * is told to load its similar photos, and the share button sends currentPath. While the activity
 * is started, a local broadcast receiver listens for download results and keeps a persistent count
 * of successful downloads.
 */
package com.dornetec.resplash.ui.photo.detail

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.paging.PagedList
import androidx.viewpager2.widget.ViewPager2

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.databinding.ActivityPhotoDetailViewpagerBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.main.MainHotPhotoFragment
import com.dornetec.resplash.util.TTADUtils
import com.dornetec.resplash.util.download.DownloadAction
import com.dornetec.resplash.util.download.STATUS_FAILED
import com.dornetec.resplash.util.download.STATUS_SUCCESSFUL
import com.dornetec.resplash.util.error
import com.dornetec.resplash.util.hasWritePermission
import com.dornetec.resplash.util.registerReceiver
import com.dornetec.resplash.util.requestPermission
import com.dornetec.resplash.util.showPhotoDetailDialog
import com.dornetec.resplash.util.toast
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.gyf.immersionbar.ImmersionBar
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.shareboard.ShareBoardConfig
import org.koin.androidx.viewmodel.ext.android.viewModel

class WallPhotoDetailViewPagerActivity : BaseActivity(R.layout.activity_photo_detail_viewpager) {

    override val viewModel: WallPhotoDetailViewModel by viewModel()
    private val mSpanCount = 3;


    /**
     * Large cover of the page now on screen. The share button does nothing while it is null.
     */
    var currentPath: String? = null

    override val binding: ActivityPhotoDetailViewpagerBinding by viewBinding(CreateMethod.BIND)

    private var downloadReceiver: BroadcastReceiver? = null


    /**
     * These two fields let loadSimilarPhoto run only when scrolling settles on a different page
     * from the one last loaded. The current one is set when a page is selected, and the last one
     * is set once scrolling goes idle.
     */
    private var currentDetailFragment: DetailViewPagerFragment? = null
    private var lastDetailFragment: DetailViewPagerFragment? = null

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.transparent).fitsSystemWindows(false).init()
        observeEvents()

        binding.backImageView.setOnClickListener { finish() }
        binding.shareImageView.setOnClickListener {
            if (currentPath != null) {
                sharePhoto()
            }
        }
        // The dialog shows only while newPhotoShow reports false, and the preference is written
        // straight under the key "new_photo_show" before the dialog opens.
        if (!sharedPreferencesRepository.newPhotoShow) {
            sharedPreferencesRepository.sharedPreferences.edit().putBoolean("new_photo_show", true).apply()
            showPhotoDetailDialog(this) {}
        }
        // The detail ad loads only when the ad SDK reports that it started successfully.
        if (TTAdSdk.isInitSuccess()) {
            TTADUtils.loadDetailAD(this, "photo")
        }
    }

    fun observeEvents() {
        // With a null or empty list, none of the pager setup runs and the screen has no pages.
        if (photoList != null && photoList!!.size > 0) {
            val mAdapter = MyFragmentStateAdapter(this, clickPosition)
            mAdapter.submitList(photoList)
            binding.photoDetailViewpager.adapter = mAdapter
            // The jump has no animation, so with clickPosition 5 the pager opens directly on the
            // sixth photo. clickPosition must be below the list size, or the get below fails.
            binding.photoDetailViewpager.setCurrentItem(clickPosition, false)
            // Set here so sharing works before any page callback has run.
            currentPath = photoList?.get(clickPosition)!!.largeCover


            // One-shot observer that loads similar photos for the opening page. It removes itself
            // after the first value, so later values never reload.
            val data = mAdapter.currentItemLiveData
            data.observe(
                this,
                object : Observer<Int> {
                    override fun onChanged(t: Int?) {
                        // The item id is the key into mFragments. If no fragment has been created
                        // for it yet, nothing is loaded and the observer is still removed.
                        val itemId = mAdapter.getItemId(t!!)
                        //通过这种方式就能拿到Fragment的实例了
                        val fragment = mAdapter.mFragments[itemId]
                        fragment?.let {
                            (it as DetailViewPagerFragment).loadSimilarPhoto()
                        }
                        data.removeObserver(this)
                    }
                })
            binding.photoDetailViewpager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // If the fragment for this position does not exist yet, currentPath and
                // currentDetailFragment keep their previous values.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // These log lines run on every selection, and the size line fails if photoList
                    // has been cleared in the meantime.
                    binding.photoDetailViewpager.error("position:$position")
                    binding.photoDetailViewpager.error("size:${photoList!!.size}")
                    val itemId = mAdapter.getItemId(position)
                    //通过这种方式就能拿到Fragment的实例了
                    val fragment = mAdapter.mFragments[itemId] as DetailViewPagerFragment?
                    fragment?.let {
                        currentPath = it.currentPath
                        currentDetailFragment = it
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    binding.photoDetailViewpager.error("state:$state")
                    // Only idle states count, and only for a new page. For example, swiping from
                    // page A to page B loads B. Swiping back to A loads A again, because last is
                    // then B. A drag that settles back on B loads nothing.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        if (currentDetailFragment != null && currentDetailFragment != lastDetailFragment) {
                            lastDetailFragment = currentDetailFragment
                            currentDetailFragment?.loadSimilarPhoto()
                        }
                    }
                }
            })
        }
    }

    private fun replaceSimilarPhoto(targetSnapView: View, photoId: String) {
        val container = targetSnapView.findViewById<FrameLayout>(R.id.similar_photo_container)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        val similarPhotoFragment = MainHotPhotoFragment()
        val bundle = Bundle()
        bundle.putString(SimilarPhotoFragment.EXTRA_PHOTO_ID, photoId)
        similarPhotoFragment.arguments = bundle
        transaction.add(container.id, similarPhotoFragment)
        transaction.commitNowAllowingStateLoss()
        container.visibility = View.VISIBLE
    }

    /**
     * Shares the image URL string as plain text through the system chooser, not the image itself.
     */
    private fun sharePhoto() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, currentPath)
        startActivity(Intent.createChooser(intent, null))
    }


    private fun showShareBoard() {
        val config = ShareBoardConfig()
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        ShareAction(this).setDisplayList(
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ
        )
            .setShareboardclickCallback { _, platform -> shareImageNet(platform) }.open(config)
    }

    private fun shareImageNet(platform: SHARE_MEDIA) {
        if (hasWritePermission()) {
            try {
                val image = UMImage(this, currentPath)
                image.setThumb(UMImage(this, currentPath))
                ShareAction(this)
                    .withMedia(image)
                    .setPlatform(platform)
                    .setCallback(shareListener)
                    .share()
            } catch (e: Exception) {
                toast("分享失败，请稍后重试！")
            }
        } else {
            requestPermission(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                0
            )
        }
    }

    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            binding.progressBar.visibility = View.VISIBLE
        }

        override fun onResult(platform: SHARE_MEDIA) {
            toast(R.string.share_success)
            binding.progressBar.visibility = View.GONE
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            t.printStackTrace()
            toast(R.string.share_failure)
            binding.progressBar.visibility = View.GONE
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            toast(R.string.share_cancel)
            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * Releases the share SDK when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(this).release()
    }


    /**
     * Forwards every result to the share SDK so that it can finish callbacks started from this
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // Hides any progress left visible from an earlier share when the activity comes back.
        binding.progressBar.visibility = View.GONE


        // A receiver is registered on every start and unregistered in onStop through
        // LocalBroadcastManager, so download results are handled only while the activity is
        // started.
        downloadReceiver = registerReceiver(IntentFilter("com.dornetec.resplash.ACTION_DOWNLOAD_COMPLETE")) { intent ->
            intent?.let { handleDownloadIntent(intent) }
        }
    }

    override fun onStop() {
        super.onStop()
        downloadReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
    }


    /**
     * Handles only intents whose action extra is DOWNLOAD. A missing status extra reads as -1, and
     * statuses other than success and failure are ignored.
     */
    private fun handleDownloadIntent(intent: Intent) {
        val downloadAction = intent.getSerializableExtra("com.dornetec.resplash.DATA_ACTION") as? DownloadAction
        val downloadStatus = intent.getIntExtra("com.dornetec.resplash.DOWNLOAD_STATUS", -1)

        if (downloadAction == DownloadAction.DOWNLOAD) {
            when (downloadStatus) {
                STATUS_SUCCESSFUL -> {
                    toast(R.string.download_complete)
                    this.error("下载完成前" + sharedPreferencesRepository.downloadPhotoCount)
                    // Adds one to the persisted download count on each successful download, for
                    // example 4 becomes 5.
                    sharedPreferencesRepository.downloadPhotoCount =
                        sharedPreferencesRepository.downloadPhotoCount + 1
                    //累加下载
                    this.error("下载完成后" + sharedPreferencesRepository.downloadPhotoCount)
                }
                STATUS_FAILED -> {
                    toast(R.string.oops)
                }


            }
        }
    }

    companion object {
        /**
         * Static handoff from the launching screen. It is shared by every instance and lives until
         * it is overwritten.
         */
        var photoList: PagedList<WallPhoto>? = null
        var clickPosition = 0
    }

}
