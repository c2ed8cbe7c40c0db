/*
 * The main screen: a four-tab pager, a search entry, and a header avatar that opens
 * MainBottomNavigationDrawer. When the view is created, it wires the pager and tabs, asks the
 * shared UserViewModel to log in using the preferences repository, and observes two
 * application-wide LiveData values. Login info switches the avatar between the user's image and a
 * default icon, and a false VIP value triggers ad initialization. The nested adapter records the
 * tag of each page it instantiates, so reselecting a tab can find that page and scroll it to the
 * top.
 */
package com.dornetec.resplash.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.databinding.FragmentMainDetailBinding
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.base.BaseFragment
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.category.vertical.CategoryListFragment
import com.dornetec.resplash.ui.search.SearchActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.util.loadArtistIcon
import com.dornetec.resplash.util.TTADUtils
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_main_detail

    private var isShowed = false

    val viewModel: MainViewModel by viewModel()

    private val userViewModel: UserViewModel by sharedViewModel()

    val sharedPreferencesRepository: SharedPreferencesRepository by inject()

    private val binding: FragmentMainDetailBinding by viewBinding(CreateMethod.BIND)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pagerAdapter = MainFragmentPagerAdapter(requireActivity(), childFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        // With four tabs, a limit of 4 keeps every page alive once it has been created. The
        // adapter's behavior flag means only the visible page is resumed.
        binding.viewPager.offscreenPageLimit = 4
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // getFragment returns null if the page has not been instantiated yet or is not a
            // BaseSwipeRecyclerViewFragment, and in that case the reselection does nothing.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let { pagerAdapter.getFragment(it.position)?.scrollToTop() }
            }
        })

        binding.llSearch.setOnClickListener {
            startActivity(Intent(requireActivity(), SearchActivity::class.java))
        }

        // This runs on every view creation, so rebuilding the view repeats the call.
        userViewModel.doLogin(sharedPreferencesRepository)

        // Both branches open the same drawer. Only the avatar image differs: the user's imageHead,
        // or the outline account icon when the value is null.
        ResplashApplication.userInfoLiveData.observe(viewLifecycleOwner, { userInfoModel ->
            if (userInfoModel!=null) {
                binding.headerImageView.loadArtistIcon(userInfoModel.imageHead)
                binding.headerImageView.setOnClickListener {
                    MainBottomNavigationDrawer.newInstance()
                        .show(childFragmentManager, MainBottomNavigationDrawer.TAG)
                }
            } else {
                binding.headerImageView.setImageResource( R.drawable.outline_account_circle_24)
                binding.headerImageView.setOnClickListener {
                    MainBottomNavigationDrawer.newInstance()
                        .show(childFragmentManager, MainBottomNavigationDrawer.TAG)
                }
            }
        })

        // TTADUtils.initTTAd runs on every false emission, including each time the view is
        // recreated.
        ResplashApplication.userVIPLiveData
            .observe(viewLifecycleOwner, {
                if (!it) {
                    TTADUtils.initTTAd(requireContext(), false)
                }
            })


    }

    class MainFragmentPagerAdapter(
        private val context: Context,
        private val fm: FragmentManager,
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Maps a page position to the tag FragmentPagerAdapter gave that page's fragment. It is
         * filled only as pages are instantiated.
         */
        private val fragmentTags = SparseArray<String>()

        fun getFragment(position: Int): BaseSwipeRecyclerViewFragment<*>? =
            fm.findFragmentByTag(fragmentTags.get(position)) as? BaseSwipeRecyclerViewFragment<*>

        /**
         * The declaration order sets the tab order: 0 NEW, 1 SHOWCASE, 2 HOME, 3 CATEGORY.
         */
        enum class MainTab(@StringRes val titleRes: Int) {
            NEW(R.string.order_latest),
            SHOWCASE(R.string.hot),
            HOME(R.string.recommend),
            CATEGORY(R.string.category)
        }

        /**
         * The position indexes the enum values directly, so a position outside 0 to 3 throws.
         */
        private fun getItemType(position: Int) = MainTab.values()[position]

        /**
         * Each tab maps to its own fragment. SHOWCASE, at position 1, becomes
         * MainHotAiPhotoFragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (getItemType(position)) {
                MainTab.HOME -> MainHotPhotoFragment.newInstance()
                MainTab.NEW -> MainNewPhotoFragment.newInstance()
                MainTab.CATEGORY -> CategoryListFragment.newInstance()
                MainTab.SHOWCASE -> MainHotAiPhotoFragment.newInstance()
            }
        }

        /**
         * The base class may reuse a fragment it already holds under its tag instead of calling
         * getItem. Recording the tag here covers both new and reused pages.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).apply {
                (this as? Fragment)?.tag?.let {
                    fragmentTags.put(position, it)
                }
            }
        }

        override fun getPageTitle(position: Int): String {
            return context.getString(getItemType(position).titleRes)
        }

        /**
         * The page count is the number of MainTab entries, currently 4.
         */
        override fun getCount(): Int = MainTab.values().size
    }
}
