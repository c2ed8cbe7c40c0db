/*
 * Hosts the app's five bottom tabs and routes menu actions to other screens. A radio group picks a
 * tab index, and setCurrentFragment hides each fragment tagged "0" to "4" in one transaction, then
 * shows the one tagged with the picked index or adds it from the fragments list under that tag.
 * Menu choices arrive from MainViewModel as one-shot events and open an activity, log out, or send
 * a signed-out user to login first. A network callback registered in onCreate and removed in
 * onDestroy runs a login whenever a network becomes available, and the share SDK receives the
 * activity's save-state, result and destroy calls.
 */
package com.dornetec.resplash.ui.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.databinding.ActivityMainFragmentBinding
import com.dornetec.resplash.domain.collection.CollectionDataSource
import com.dornetec.resplash.domain.photo.PhotoDataSource
import com.dornetec.resplash.ui.about.AboutActivity
import com.dornetec.resplash.ui.autowallpaper.AutoWallpaperSettingsActivity
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.category.vertical.CategoryListFragment
import com.dornetec.resplash.ui.discovery.DiscoveryFragment
import com.dornetec.resplash.ui.donation.DonationActivity
import com.dornetec.resplash.ui.landscape.LandscapeFragment
import com.dornetec.resplash.ui.login.LoginActivity
import com.dornetec.resplash.ui.photo.user.collected.UserCollectActivity
import com.dornetec.resplash.ui.photo.user.follow.UserFollowActivity
import com.dornetec.resplash.ui.photo.user.liked.UserLikeActivity
import com.dornetec.resplash.ui.settings.SettingsActivity
import com.dornetec.resplash.ui.ttad.ADConfigViewModel
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.ui.user.edit.EditProfileActivity
import com.dornetec.resplash.ui.video.VideoFragment
import com.dornetec.resplash.ui.web.RingWebViewActivity
import com.dornetec.resplash.util.error
import com.dornetec.resplash.util.showDonateDialogNotCancel
import com.dornetec.resplash.util.startLoginActivity
import com.dornetec.resplash.util.toast
import com.dornetec.resplash.util.UmengUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.gyf.immersionbar.ImmersionBar
import com.liulishuo.filedownloader.FileDownloader
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.UMShareAPI

import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : BaseActivity(R.layout.activity_main_fragment) {

    override val viewModel: MainViewModel by viewModel()

    override val binding: ActivityMainFragmentBinding by viewBinding(CreateMethod.BIND)
    private val adConfigViewModel: ADConfigViewModel by viewModel()
    /**
     * The position in this list is the tab index used by the radio listener and also the fragment
     * tag, so index 0 is MainFragment with tag "0" and index 4 is MineFragment with tag "4".
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Lives only as long as this instance, so a recreated activity shows the donation prompt
     * again.
     */
    private var firstStart = true


    private val userViewModel: UserViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These SDK setup calls run only when the launching intent carries "from" equal to
        // "dialog"; other launches skip them.
        if (intent.getStringExtra("from") == "dialog") {
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "xiaomi")
            UmengUtils.initUmeng(this)
            FileDownloader.setup(this)
        }
        ImmersionBar.with(this)
            .statusBarColor(R.color.transparent)
            .fitsSystemWindows(false)
            .init()

        fragments.addAll(listOf(MainFragment(), LandscapeFragment(), VideoFragment(), DiscoveryFragment(), MineFragment()))

        binding.radioGroupMain.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.main_bottom_home_button -> setCurrentFragment(0)
                R.id.main_bottom_landscape_button -> setCurrentFragment(1)
                R.id.main_bottom_video_button -> setCurrentFragment(2)
                R.id.main_bottom_artist_button -> setCurrentFragment(3)
                R.id.main_bottom_mine_button -> setCurrentFragment(4)
            }

        }
        // Checking the button fires the listener set just above, which adds the home fragment; the
        // listener must be in place before this line or no tab would be shown.
        binding.mainBottomHomeButton.isChecked=true
        // Drawer and Mine menu choices open their screens here, whichever tab was opened before.
        viewModel.navigationItemSelectedLiveData.observe(this) { it.getContentIfNotHandled()?.let(::onBottomNavigationDrawerItemSelected) }
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder().build()
        // Callbacks from registerNetworkCallback run on a ConnectivityManager thread rather than
        // the main thread, which is why the LiveData observe below is wrapped in runOnUiThread.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                error("网络已连接")
                // onAvailable fires for each network that becomes available, so this login can run
                // several times in one session.
                userViewModel.doLogin(sharedPreferencesRepository)
                runOnUiThread(){
                    adConfigViewModel.adConfigLiveData.observe(this@MainActivity){

                    }
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                //判断网络连接方式
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                }
            }
        }
        // The callback must be registered here because onDestroy unregisters it unconditionally
        // and both lateinit fields must be set by then.
        connectivityManager.registerNetworkCallback(request, (networkCallback))
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the screens opened by the menu, so profile
        // changes made there are reloaded.
        viewModel.refreshUserProfile()
    }

    override fun onResume() {
        super.onResume()
        // Non-VIP users see the donation dialog 3000 ms after the first resume; the flag is
        // cleared at once, so later resumes do not queue another one.
        if(firstStart&&!sharedPreferencesRepository.vip){
            binding.mainBottomHomeButton.postDelayed({
                this.showDonateDialogNotCancel(
                    {},
                        {
                            startActivity(Intent(this,
                                DonationActivity::class.java))
                        }
                )
            },3000)
            firstStart=false
        }
    }

    private fun showBottomDrawer() {
        MainBottomNavigationDrawer.newInstance()
            .show(supportFragmentManager, MainBottomNavigationDrawer.TAG)
    }

    private fun onBottomNavigationDrawerItemSelected(@IdRes actionId: Int) {
        // Favorite, bookmarks, follows and edit profile need a signed-in user; with no user info
        // the login screen opens and the early return also skips the drawer dismissal at the end.
        if (ResplashApplication.userInfoLiveData.value == null && actionId in intArrayOf(R.id.action_favorite,
                R.id.action_bookmarks, R.id.action_follows, R.id.action_edit_profile)) return startLoginActivity()
        when (actionId) {
            R.id.action_add_account -> startActivity(Intent(this, LoginActivity::class.java))
            R.id.action_edit_profile -> {
                val intent = Intent(this, EditProfileActivity::class.java)
                // Passes the username the view model currently holds, which is null if the profile
                // has not loaded yet.
                intent.putExtra("extra_username", viewModel.usernameLiveData.value)
                startActivity(intent)
            }
            R.id.action_favorite -> startActivity(Intent(this, UserLikeActivity::class.java))
            R.id.action_follows -> startActivity(Intent(this, UserFollowActivity::class.java))
            R.id.action_bookmarks -> startActivity(Intent(this, UserCollectActivity::class.java))
            R.id.action_auto_wallpaper -> startActivity(Intent(this, AutoWallpaperSettingsActivity::class.java))
            R.id.action_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.action_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.action_ring -> startActivity(Intent(this, RingWebViewActivity::class.java))
            R.id.action_log_out -> viewModel.logout()
        }

        (supportFragmentManager.findFragmentByTag(MainBottomNavigationDrawer.TAG) as? MainBottomNavigationDrawer)
            ?.dismiss()
    }

    private fun showPhotoOrderDialog() {
        // Item i is the title of the enum constant with ordinal i, so the chosen index maps back
        // to an order by position.
        val orders = PhotoDataSource.Order.values()
        val items = orders.map { getString(it.titleRes) }.toTypedArray()
        // With no order set yet the first item is preselected; picking the item that is already
        // selected only closes the dialog, so no reload is requested.
        val selectedIndex = viewModel.photoOrderLiveData.value?.ordinal ?: 0
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.sort_by)
            .setSingleChoiceItems(items, selectedIndex) { dialogInterface, i ->
                if (i != selectedIndex) {
                    viewModel.orderPhotosBy(i)
                }
                dialogInterface.dismiss()
            }
            .create()
            .show()
    }

    private fun showCollectionOrderDialog() {
        // Follows the same index-to-ordinal mapping as the photo order dialog, applied to
        // collection orders.
        val orders = CollectionDataSource.Order.values()
        val items = orders.map { getString(it.titleRes) }.toTypedArray()
        val selectedIndex = viewModel.collectionOrderLiveData.value?.ordinal ?: 0
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.sort_by)
            .setSingleChoiceItems(items, selectedIndex) { dialogInterface, i ->
                if (i != selectedIndex) {
                    viewModel.orderCollectionsBy(i)
                }
                dialogInterface.dismiss()
            }
            .create()
            .show()
    }

    private fun openCategoryList() {

    }

    private fun openArtistList() {
        // Index 1 is LandscapeFragment in the fragments list.
        setCurrentFragment(1)
    }
    private fun openUnsplashSubmitTab(){
        // Index 2 is VideoFragment in the fragments list.
        setCurrentFragment(2)
    }
    /**
     * Starts at 0, so the first back press always lands in the toast branch because the elapsed
     * time is far over 2000 ms.
     */
    private var mExitTime = 0L
    override fun onBackPressed() {
        // Example: a press at time t shows the toast; a second press at t+1500 exits, while one at
        // t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            toast("再按一次退出程序")
            mExitTime = System.currentTimeMillis()

        } else {
            super.onBackPressed()
        }
    }
    private fun setCurrentFragment(index: Int) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        //首先，先不用考虑是替换，还是add。我们可以将所有已经add的Fragment先hide起来。
        //隐藏所有的Fragment（现在显示着的Fragment將被隐藏）。
        hideFragment(beginTransaction)
        //按照传入的index，获取对应的Tag。-》通过TAG，找到对应被隐藏起来的Fragment。
        val fragment = supportFragmentManager.findFragmentByTag("$index")
        //如果正确的找到了fragment：
        if (fragment != null) {
            //说明此 fragment 已经事添加过的。直接将其显示出来
            beginTransaction.show(fragment)
        } else {
            //如果为空，说明其还没被添加。
            //可以将其添加进来。
            beginTransaction.add(R.id.main_fragment_container, fragments[index], "$index")
        }
        // Unlike commit, this does not throw when called after state has been saved; such a tab
        // switch may then be lost if the activity is restored.
        beginTransaction.commitAllowingStateLoss()
    }
    private fun hideFragment(beginTransaction: FragmentTransaction) {
        // Loops over tags "0" up to one less than the list size, matching the tags given in
        // setCurrentFragment; fragments never added are simply not found.
        for (i in 0 until fragments.size) {
            val fragment = supportFragmentManager.findFragmentByTag("$i")
            if (fragment != null) {
                beginTransaction.hide(fragment)
            }
        }
    }

    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    override fun onDestroy() {
        super.onDestroy()
        // The unregister call relies on onCreate having set connectivityManager and
        // networkCallback.
        connectivityManager.unregisterNetworkCallback(networkCallback)
        UMShareAPI.get(this).release()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        UMShareAPI.get(this).onSaveInstanceState(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


    /**
     * A pager adapter that maps each position to a nested MainFragment constant; inside this class
     * that name refers to the nested enum, not the outer fragment class.
     */
    private class MainFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Holds the tag FragmentPagerAdapter gave each page, filled in instantiateItem, so
         * getFragment can find a page again through the fragment manager.
         */
        private val fragmentTags = SparseArray<String>()
        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? {
            return fm.findFragmentByTag(fragmentTags[position]) as? BaseSwipeRecyclerViewFragment<*>
        }
        /**
         * Positions follow declaration order HOME, NEW, SHOWCASE, CATEGORY, so position 2 yields
         * SHOWCASE and position 3 yields CATEGORY; getCount keeps pager positions inside that
         * range.
         */
        private fun getItemType(position: Int) = MainFragment.values()[position]

        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                MainFragment.HOME -> {
                    // Only the HOME page gets arguments, a fixed cid and a type of "new"; the
                    // other pages are created with no arguments here.
                    val mainPhotoFragmentArgs = Bundle()
                    mainPhotoFragmentArgs.putString("extra_cid", "000000")
                    mainPhotoFragmentArgs.putString("extra_type", "new")

                    MainHotPhotoFragment.newInstance().apply {
                        arguments = mainPhotoFragmentArgs
                    }
                }
                MainFragment.NEW -> MainNewPhotoFragment.newInstance()
                MainFragment.CATEGORY -> CategoryListFragment.newInstance()
                MainFragment.SHOWCASE -> MainHotAiPhotoFragment.newInstance()
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position)
                .also {
                    // instantiateItem returns Any, so the result is cast safely, and a page
                    // without a tag is not recorded.
                    val fragment = it as? Fragment
                    val tag = fragment?.tag
                    if (tag != null) {
                        fragmentTags.put(position, tag)
                    }
                }
        }

        override fun getPageTitle(position: Int): String = context.getString(getItemType(position).titleRes)

        /**
         * The page count follows the enum size, so adding a constant adds a page and needs a
         * matching branch in getItem.
         */
        override fun getCount(): Int = MainFragment.values().size

        enum class MainFragment(@StringRes val titleRes: Int) {
            HOME(R.string.recommend),NEW(R.string.order_latest),SHOWCASE(R.string.hot),CATEGORY(R.string.category)
        }

    }
}
