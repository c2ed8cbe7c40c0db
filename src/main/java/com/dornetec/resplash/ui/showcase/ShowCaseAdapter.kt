/*
 * Pages showcases into a RecyclerView that mixes two row kinds: ordinary showcase rows and native
 * ad rows. getItemViewType chooses the kind from the item id and returns a layout resource.
 * onCreateViewHolder then inflates that same resource and picks the matching holder, and
 * onBindViewHolder casts the holder back by that same value. The three methods must agree on the
 * same layout ids. Clicks on showcase rows go to the supplied ItemEventCallback.
 */
package com.dornetec.resplash.ui.showcase

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.ttad.NativeExpressAdViewHolder
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class ShowCaseAdapter(
    private val callback: ItemEventCallback,
    private val showUser: Boolean,
    sharedPreferencesRepository: SharedPreferencesRepository
) : BasePagedListAdapter<ShowCaseListDetail>(diffCallback) {

    /**
     * Captured from the parent in onCreateViewHolder and used later to bind ad rows, so it is set
     * before any bind call.
     */
    private var context: Context? = null

    interface ItemEventCallback {
        fun onShowCaseClick(showCase: ShowCaseListDetail)
    }

    companion object {
        /**
         * Items count as the same when their ids match; contents are compared with equals, so any
         * changed field causes a rebind.
         */
        private val diffCallback =
            object : DiffUtil.ItemCallback<ShowCaseListDetail>() {
                override fun areItemsTheSame(
                    oldItem: ShowCaseListDetail,
                    newItem: ShowCaseListDetail
                ): Boolean = oldItem.id == newItem.id

                override fun areContentsTheSame(
                    oldItem: ShowCaseListDetail,
                    newItem: ShowCaseListDetail
                ): Boolean = oldItem == newItem
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        // The view type is itself a layout resource id, so it can be inflated directly; an
        // unexpected id fails with IllegalArgumentException.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_showcase_default -> DefaultShowCaseViewHolder(view)
            R.layout.native_express_ad_container -> NativeExpressAdViewHolder(view)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val showcase = getItem(position)
        when (getItemViewType(position)) {
            R.layout.item_showcase_default -> (holder as DefaultShowCaseViewHolder).bind(showcase, callback)
            R.layout.native_express_ad_container -> (holder as NativeExpressAdViewHolder).bind(context!!)
        }
    }

    /**
     * An item whose id is the literal "ad" is an ad slot. Every other id, and a null item such as
     * a placeholder, gives the default showcase row.
     */
    override fun getItemViewType(position: Int): Int {
        val showcase = getItem(position)
        return when (showcase?.id) {
            "ad" -> R.layout.native_express_ad_container
            else -> R.layout.item_showcase_default
        }
    }

}
