/*
 * Shows the account tab of the main screen. It shows either a signed-in header with profile and
 * counts, or a signed-out header offering email login and three platform logins that are gated on
 * a privacy checkbox. The header choice follows ResplashApplication.userInfoLiveData, and the VIP
 * badge follows userVIPLiveData. Drawer taps go to MainViewModel and return as events on
 * navigationItemSelectedLiveData, which onBottomNavigationDrawerItemSelected routes to activities,
 * sending signed-out users to login for account pages. A platform login runs through authListener
 * into doRealLogin, which calls UserViewModel.login and saves the params when the returned code is
 * 0.
 */
package com.dornetec.resplash.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.user.model.UserInfo
import com.dornetec.resplash.databinding.FragmentMainMineBinding
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.about.AboutActivity
import com.dornetec.resplash.ui.autowallpaper.AutoWallpaperSettingsActivity
import com.dornetec.resplash.ui.base.BaseFragment
import com.dornetec.resplash.ui.donation.DonationActivity
import com.dornetec.resplash.ui.login.LoginActivity
import com.dornetec.resplash.ui.photo.user.collected.UserCollectActivity
import com.dornetec.resplash.ui.photo.user.follow.UserFollowActivity
import com.dornetec.resplash.ui.photo.user.liked.UserLikeActivity
import com.dornetec.resplash.ui.settings.SettingsActivity
import com.dornetec.resplash.ui.user.UserDetailActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.ui.user.edit.EditProfileActivity
import com.dornetec.resplash.ui.web.RingWebViewActivity
import com.dornetec.resplash.ui.web.WebViewActivity
import com.dornetec.resplash.util.data2LoginParams
import com.dornetec.resplash.util.loadArtistIcon
import com.dornetec.resplash.util.saveUserInfo
import com.dornetec.resplash.util.startLoginActivity
import com.dornetec.resplash.util.toast
import com.dornetec.resplash.util.livedata.Event
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MineFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_main_mine

    /**
     * Both view models come from the host activity's scope, so they are the same instances that
     * other fragments of that activity get through sharedViewModel.
     */
    val sharedViewModel: MainViewModel by sharedViewModel()
    internal val userViewModel: UserViewModel by sharedViewModel()

    internal val sharedPreferencesRepository: SharedPreferencesRepository by inject()

    /**
     * Binds to the view already inflated from layoutId (CreateMethod.BIND), so it is usable only
     * while that view exists.
     */
    private val binding: FragmentMainMineBinding by viewBinding(CreateMethod.BIND)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Selections are not handled here directly; they pass through sharedViewModel and come
        // back through navigationItemSelectedLiveData, observed further down.
        binding.drawerNavigationView.setNavigationItemSelectedListener { menuItem: MenuItem ->
            onNavigationItemSelected(menuItem)
        }

        binding.donateButton.setOnClickListener { startActivity(Intent(requireContext(), DonationActivity::class.java)) }

        activity?.let {
            // Observed with the view's lifecycle as owner, so the header follows sign-in changes
            // while this view lives. A null value means signed out.
            ResplashApplication.userInfoLiveData.observe(viewLifecycleOwner) { userInfo ->
                //平台登录
                if (userInfo != null) {
                    //登录后样式
                    binding.mineLoginHead.root.visibility = View.VISIBLE
                    binding.mineNotLoginHead.root.visibility = View.GONE
                    binding.loginOutButton.visibility = View.VISIBLE
                    binding.mineLoginHead.userImageView.setOnClickListener { }
                    binding.loginOutButton.setOnClickListener {
                        // Each tap starts a new logout request and observes its result with the
                        // activity as owner, toasting whatever message it emits.
                        userViewModel.loginOut(sharedPreferencesRepository).observe(requireActivity()) { message ->
                            requireActivity().toast(message, Toast.LENGTH_SHORT)
                        }
                    }
                    // Runs on every non-null emission, so a changed UserInfo refreshes the header
                    // without recreating the view.
                    setUserInfo(userInfo)
                } else {

                    //登录前的样式
                    binding.mineLoginHead.root.visibility = View.GONE
                    binding.mineNotLoginHead.root.visibility = View.VISIBLE
                    binding.loginOutButton.visibility = View.GONE
                    //邮箱
                    binding.mineNotLoginHead.userEmailImageView.setOnClickListener {
                        startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    }
                    // Cleared each time the signed-out header is shown, so after a logout the user
                    // must tick the box again before doThirdLogin will start a platform login.
                    binding.mineNotLoginHead.privacyRadioButton.isChecked = false
                    //qq
                    binding.mineNotLoginHead.userQqImageView.setOnClickListener { doThirdLogin(SHARE_MEDIA.QQ) }
                    //微信
                    binding.mineNotLoginHead.userWeixinImageView.setOnClickListener { doThirdLogin(SHARE_MEDIA.WEIXIN) }
                    //微博
                    binding.mineNotLoginHead.userSinaImageView.setOnClickListener { doThirdLogin(SHARE_MEDIA.SINA) }

                }
            }
        }
        // Both links open WebViewActivity, passing the title and address under the extra_web_title
        // and extra_web_url keys.
        binding.mineNotLoginHead.tvAgreement.setOnClickListener {
            val intent = Intent(requireActivity(), WebViewActivity::class.java)
            intent.putExtra("extra_web_title", requireActivity().getString(R.string.user_agreement))
            intent.putExtra("extra_web_url", "https://www.comics.example/comic/html/xiaomi/agreement.html")
            startActivity(intent)
        }
        binding.mineNotLoginHead.tvPrivacy.setOnClickListener {
            val intent = Intent(requireActivity(), WebViewActivity::class.java)
            intent.putExtra("extra_web_title", requireActivity().getString(R.string.privacy_policy))
            intent.putExtra("extra_web_url", "https://www.comics.example/comic/html/xiaomi/privacy.html")
            startActivity(intent)
        }

        // Only content returned by getContentIfNotHandled is acted on; a null event or null
        // content does nothing. The value is an action id such as R.id.action_settings.
        sharedViewModel.navigationItemSelectedLiveData.observe(this, Observer { event ->
            event?.getContentIfNotHandled()?.let { onBottomNavigationDrawerItemSelected(it) }
        })
        //用户详情
        binding.mineLoginHead.userDetailTextView.setOnClickListener {
            startActivity(Intent(requireActivity(), UserDetailActivity::class.java))
        }
        // Kept separate from the userInfo observer, so the badge in the signed-in header can
        // change without the profile data changing.
        ResplashApplication.userVIPLiveData.observe(viewLifecycleOwner, Observer { maybeVip ->
            if (maybeVip)
                binding.mineLoginHead.vipImageView.visibility = View.VISIBLE
            else
                binding.mineLoginHead.vipImageView.visibility = View.GONE
        })

    }


    /**
     * Null counts fall back to "0": a user whose likeCount is null shows 0 photos. Username,
     * location and comment are set as given, and the avatar loads through loadArtistIcon.
     */
    private fun setUserInfo(userInfo: UserInfo) {
        binding.mineLoginHead.userImageView.loadArtistIcon(userInfo.imageHead)
        binding.mineLoginHead.userNameTextView.text = userInfo.username
        binding.mineLoginHead.photosCountTextView.text = userInfo.likeCount ?: "0"
        binding.mineLoginHead.collectionsCountTextView.text = userInfo.collectCount ?: "0"
        binding.mineLoginHead.followCountTextView.text = userInfo.followCount ?: "0"
        binding.mineLoginHead.locationTextView.text = userInfo.location
        binding.mineLoginHead.bioTextView.text = userInfo.comment
    }

    /**
     * Returning true marks the item as handled for the NavigationView; the actual routing happens
     * later in onBottomNavigationDrawerItemSelected.
     */
    private fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        sharedViewModel.onNavigationItemSelected(menuItem.itemId)
        return true
    }

    /**
     * Favorites, bookmarks, follows and edit profile check userInfoLiveData.value at tap time, and
     * a null value opens login instead. The remaining listed ids open their screens in either
     * state, and any other id does nothing.
     */
    private fun onBottomNavigationDrawerItemSelected(actionId: Int) {
        when (actionId) {
            R.id.action_favorite -> {
                if (ResplashApplication.userInfoLiveData.value != null) {
                    startActivity(Intent(requireActivity(), UserLikeActivity::class.java))
                } else {
                    activity?.apply { startLoginActivity() }

                }
            }
            R.id.action_bookmarks -> {
                if (ResplashApplication.userInfoLiveData.value != null) {
                    startActivity(Intent(requireActivity(), UserCollectActivity::class.java))
                } else {
                    activity?.apply { startLoginActivity() }

                }
            }
            R.id.action_follows -> {
                if (ResplashApplication.userInfoLiveData.value != null) {
                    startActivity(Intent(requireActivity(), UserFollowActivity::class.java))
                } else {
                    activity?.apply { startLoginActivity() }
                }
            }
            R.id.action_edit_profile -> {
                if (ResplashApplication.userInfoLiveData.value != null) {
                    startActivity(Intent(requireActivity(), EditProfileActivity::class.java))
                } else {
                    activity?.apply { startLoginActivity() }
                }
            }
            R.id.action_auto_wallpaper -> {
                startActivity(Intent(requireActivity(), AutoWallpaperSettingsActivity::class.java))
            }
            R.id.action_settings -> startActivity(
                Intent(
                    requireActivity(),
                    SettingsActivity::class.java
                )
            )
            R.id.action_about -> startActivity(Intent(requireActivity(), AboutActivity::class.java))
            R.id.action_ring -> startActivity(Intent(requireActivity(),RingWebViewActivity::class.java) )
            R.id.action_add_account -> startActivity(Intent(requireActivity(), LoginActivity::class.java))
            // Unlike loginOutButton, which goes through userViewModel with the repository, this
            // drawer action logs out through sharedViewModel.
            R.id.action_log_out -> sharedViewModel.logout()
        }
    }

    /**
     * Shared by all three platform buttons. The progress bar shown at onStart is hidden here on
     * error or cancel, but on success it stays visible until doRealLogin's result arrives.
     */
    private var authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(share_media: SHARE_MEDIA) {//开始授权
            binding.progressBar.visibility = View.VISIBLE
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String?>) {
            // The platform's field map is turned into login request params by data2LoginParams,
            // together with the platform that produced it.
            val info: Map<String, String> = data as Map<String, String>
            doRealLogin(data2LoginParams(info, platform))
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            binding.progressBar.visibility = View.GONE
            requireActivity().toast(R.string.login_failure)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            binding.progressBar.visibility = View.GONE
            requireActivity().toast(R.string.login_cancel)
        }
    }

    /**
     * Nothing is requested unless the privacy box is ticked; otherwise a toast asks for agreement.
     * When it is ticked, UMShareAPI fetches the platform's user info and reports back to
     * authListener.
     */
    internal fun doThirdLogin(media: SHARE_MEDIA) {
        if (binding.mineNotLoginHead.privacyRadioButton.isChecked) {
            UMShareAPI.get(requireActivity()).getPlatformInfo(requireActivity(), media, authListener)
            // Records "new_privacy" as 1 once an attempt passes the privacy check. This runs after
            // the request is started, and apply writes it asynchronously.
            sharedPreferencesRepository.sharedPreferences.edit().putInt("new_privacy", 1).apply()
        } else {
            requireActivity().toast(R.string.need_agree_privacy)
        }
    }

    /**
     * Hides any progress bar still visible when the fragment starts again, for example after
     * returning from another activity.
     */
    override fun onStart() {
        super.onStart()
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Shows progress, then observes the login result with the fragment as owner. Every result
     * toasts its message and hides progress, and only code 0 saves the same params through
     * saveUserInfo.
     */
    private fun doRealLogin(params: Map<String, String>) {
        binding.progressBar.visibility = View.VISIBLE
        userViewModel.login(
            params,
            sharedPreferencesRepository
        ).observe(this, Observer {
            requireActivity().toast(it.message, Toast.LENGTH_LONG)
            binding.progressBar.visibility = View.GONE
            if (it.code == 0) {
                saveUserInfo(sharedPreferencesRepository, params)
            }
        })
    }


}
