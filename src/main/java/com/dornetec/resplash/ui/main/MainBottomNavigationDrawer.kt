/*
 * A bottom sheet that offers the app's navigation menus under a profile header, and opens already
 * fully expanded. The main layout is inflated once, and the content and header bindings attach to
 * views inside that inflated root. The header, the menu groups and the avatar follow LiveData from
 * an activity-scoped MainViewModel. Choosing an item in either menu passes its id to that view
 * model and then closes the sheet.
 */
package com.dornetec.resplash.ui.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.MainBottomNavigationDrawerLayoutBinding
import com.dornetec.resplash.databinding.MainBottomNavigationDrawerProfileContentBinding
import com.dornetec.resplash.databinding.MainBottomNavigationDrawerProfileHeaderBinding
import com.dornetec.resplash.util.loadProfilePicture
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.internal.NavigationMenuView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MainBottomNavigationDrawer : BottomSheetDialogFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, not to this dialog, so it outlives
     * each dismissal of the sheet.
     */
    private val sharedViewModel: MainViewModel by sharedViewModel()

    /**
     * The INFLATE delegate builds the layout. The two BIND delegates below look up their views
     * inside the root returned from onCreateView, so they can only be used after that method has
     * run.
     */
    private val binding: MainBottomNavigationDrawerLayoutBinding by viewBinding(CreateMethod.INFLATE)
    private val contentBinding: MainBottomNavigationDrawerProfileContentBinding by viewBinding(CreateMethod.BIND)
    internal val headerBinding: MainBottomNavigationDrawerProfileHeaderBinding by viewBinding(CreateMethod.BIND)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The show listener runs once the dialog is on screen, when the design_bottom_sheet
            // container exists. With skipCollapsed set, dragging down dismisses the sheet instead
            // of stopping at the peek height.
            setOnShowListener {
                val bottomSheetDialog = this
                val sheetBehavior =
                    BottomSheetBehavior.from(bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet))
                sheetBehavior.skipCollapsed = true
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Returning this root lets the BIND-based contentBinding and headerBinding find their
        // views in it.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both navigation views send selections to the same handler, so every item follows one
        // dispatch-and-dismiss path.
        binding.drawerNavigationView.setNavigationItemSelectedListener {
            onNavigationItemSelected(it)
        }
        contentBinding.headerNavigationView.setNavigationItemSelectedListener {
            onNavigationItemSelected(it)
        }
        (contentBinding.headerNavigationView.getChildAt(0) as? NavigationMenuView)?.apply {
            isVerticalScrollBarEnabled = false
        }
        // Swap the subtitle arrow to match the expanded state
        binding.expandableProfile.setOnExpandChangeListener { isExpanded ->
            headerBinding.headerSubtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (isExpanded) R.drawable.ic_expand_less_18dp else R.drawable.ic_expand_more_18dp,
                0
            )
        }
        sharedViewModel.apply {
            // Exactly one of the two menu groups is visible at a time. True shows the authorized
            // group, and false shows the unauthorized one.
            authorizedLiveData.observe(viewLifecycleOwner, { isAuthorized ->
                contentBinding.headerNavigationView.menu.apply {
                    setGroupVisible(R.id.group_unauthorized, !isAuthorized)
                    setGroupVisible(R.id.group_authorized, isAuthorized)
                }
            })
            // A null username falls back to the app name. A null email below falls back to the
            // header_subtitle string.
            usernameLiveData.observe(viewLifecycleOwner, { username ->
                headerBinding.headerTitle.text = username ?: getString(R.string.app_name)
            })
            emailLiveData.observe(viewLifecycleOwner, { email ->
                headerBinding.headerSubtitle.text = email ?: getString(R.string.header_subtitle)
            })
            // A null URL shows the round launcher icon. Otherwise the URL is loaded into the
            // avatar.
            profilePictureLiveData.observe(viewLifecycleOwner, { imgUrl ->
                imgUrl?.let {
                    headerBinding.headerImageView.loadProfilePicture(it)
                } ?: headerBinding.headerImageView.setImageResource(R.mipmap.ic_launcher_round)
            })
        }
    }

    /**
     * Returning true marks the item as handled. Dismissal comes after the id is forwarded, so the
     * view model receives it before the sheet goes away.
     */
    private fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        sharedViewModel.onNavigationItemSelected(menuItem.itemId)
        dismiss()
        return true
    }

    companion object {
        /**
         * MainFragment uses this tag when it shows the sheet through its childFragmentManager.
         */
        val TAG = "MainBottomNavigationDrawer"
        fun newInstance(): MainBottomNavigationDrawer {
            return MainBottomNavigationDrawer()
        }
    }
}
