/*
 * Shows the auto-wallpaper source settings as four tabs over a ViewPager: chosen categories,
 * discoverable categories, chosen artists and discoverable artists, in that order. BaseActivity
 * inflates the layout and this class binds to it. It then sets up the toolbar, attaches the pager
 * adapter and links the tab strip, which takes its labels from getPageTitle.
 */
package com.dornetec.resplash.ui.autowallpaper

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityAutoWallpaperSettingsBinding
import com.dornetec.resplash.ui.autowallpaper.artists.DiscoverAutoWallpaperArtistListFragment
import com.dornetec.resplash.ui.autowallpaper.artists.SelectedAutoWallpaperArtistFragment
import com.dornetec.resplash.ui.autowallpaper.category.AutoWallpaperCategoryViewModel
import com.dornetec.resplash.ui.autowallpaper.category.DiscoverAutoWallpaperCategoryListFragment
import com.dornetec.resplash.ui.autowallpaper.category.SelectedAutoWallpaperCategoryFragment
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.setupActionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The sources of auto wallpaper (and of the Muzei art source): chosen and discoverable categories
 * and artists, one tab each. The pages share this activity's two view models.
 */
class AutoWallpaperSettingsActivity : BaseActivity(R.layout.activity_auto_wallpaper_settings) {

    override val viewModel: AutoWallpaperCategoryViewModel by viewModel()
    /**
     * CreateMethod.BIND binds to the view already inflated from the layout given to BaseActivity
     * instead of inflating a new one.
     */
    override val binding: ActivityAutoWallpaperSettingsBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            title = getString(R.string.auto_wallpaper_title)
            setDisplayHomeAsUpEnabled(true)
        }
        binding.viewPager.adapter = PagerAdapter()
        // With four pages, a limit of 3 keeps every page's fragment alive, so no tab reloads when
        // the user returns to it.
        binding.viewPager.offscreenPageLimit = 3
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the other pages stay
     * started.
     */
    private inner class PagerAdapter : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val titles = intArrayOf(
            R.string.auto_wallpaper_selected_category, R.string.auto_wallpaper_discover_category,
            R.string.auto_wallpaper_selected_artist, R.string.auto_wallpaper_discover_artist
        )

        /**
         * Positions must follow the order of titles. Every position from 3 up falls to the
         * discover-artist page, so a new tab needs both a title and a branch here.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> SelectedAutoWallpaperCategoryFragment.newInstance()
            1 -> DiscoverAutoWallpaperCategoryListFragment.newInstance()
            2 -> SelectedAutoWallpaperArtistFragment.newInstance()
            else -> DiscoverAutoWallpaperArtistListFragment.newInstance()
        }

        override fun getPageTitle(position: Int): String = getString(titles[position])

        override fun getCount(): Int = titles.size
    }
}
