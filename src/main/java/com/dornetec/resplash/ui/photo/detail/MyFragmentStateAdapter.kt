/*
 * Drives a ViewPager2 of photo detail pages from a paged list and reports when the page the user
 * opened with is on screen. submitList swaps the list and rebinds every page. createFragment
 * builds one page per position, asks the list to load items near that position, and records the
 * page in mFragments. Only the page at clickPosition gets a one-shot lifecycle observer, which
 * writes currentItemLiveData on that page's first resume.
 */
package com.dornetec.resplash.ui.photo.detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dornetec.resplash.data.photo.model.WallPhoto

/**
 * Pages of the photo detail pager: one DetailViewPagerFragment per photo of the list, the photo passed
 * under the argument "photo". Created pages are kept in mFragments by item id; currentItemLiveData
 * gives clickPosition once the page at clickPosition has been resumed.
 */
class MyFragmentStateAdapter(activity: FragmentActivity, private val clickPosition: Int) :
    FragmentStateAdapter(activity) {

    private var photoList: PagedList<WallPhoto>? = null

    /**
     * Keyed by getItemId, which this adapter leaves at the default, the position; an entry is
     * replaced when a page at that position is created again.
     */
    val mFragments: MutableMap<Long, Fragment> = mutableMapOf()

    private val _currentItemLiveData = MutableLiveData<Int>()
    val currentItemLiveData: LiveData<Int> = _currentItemLiveData

    fun submitList(list: PagedList<WallPhoto>?) {
        photoList = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = photoList?.size ?: 0

    override fun createFragment(position: Int): Fragment {
        // Asking for this position also makes the paged list load the pages around it.
        photoList?.loadAround(position)
        val fragment = DetailViewPagerFragment()
        fragment.arguments = Bundle().apply { putParcelable("photo", photoList?.get(position)) }
        mFragments[getItemId(position)] = fragment
        if (position == clickPosition) {
            fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    // Removed first so the position is published once, not on every later resume
                    // of the page.
                    owner.lifecycle.removeObserver(this)
                    _currentItemLiveData.value = position
                }
            })
        }
        return fragment
    }
}
