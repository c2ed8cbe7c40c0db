/*
 * Shows an artist's profile from the fragment arguments: a parcelable ArtistDetail under
 * EXTRA_USER and a display name under EXTRA_USER_NAME. onCreateView fills the name, region and
 * comment text, and wires the two image buttons to external links through goToBrowser, which fires
 * an ACTION_VIEW intent. When the detail argument is absent, nothing is bound and the layout shows
 * as inflated.
 */
package com.dornetec.resplash.ui.artist

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.ArtistDetail

class ArtistDetailFragment : Fragment() {
    companion object {
        const val EXTRA_USER = "extra_user"
        const val EXTRA_USER_NAME = "extra_user_name"

        /**
         * Sets no arguments, so the caller must attach a bundle with EXTRA_USER and
         * EXTRA_USER_NAME before the fragment is shown, or the views stay unfilled.
         */
        fun newInstance(): ArtistDetailFragment {
            return ArtistDetailFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_artist_detail, null)

        val artistDetail = arguments?.getParcelable(EXTRA_USER) as ArtistDetail?
        val userName = arguments?.getString(EXTRA_USER_NAME)

        if (artistDetail != null) {
            view.findViewById<TextView>(R.id.user_name_text_view).text = userName
            // A null region or comment falls back to empty text.
            view.findViewById<TextView>(R.id.location_text_view).text = artistDetail.data.region ?: ""
            view.findViewById<TextView>(R.id.bio_text_view).text = artistDetail.data.comment ?: ""
            view.findViewById<ImageView>(R.id.pixiv_image_view).setOnClickListener {
                goToBrowser("https://www.pixiv.net/${artistDetail.data.artistId}")
            }
            view.findViewById<ImageView>(R.id.twitter_image_view).apply twitter@{
                // Only a non-null, non-empty twitter value makes the button visible and clickable;
                // otherwise its visibility stays as the layout sets it.
                if (artistDetail.data.twitter.isNullOrEmpty().not()) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // The value is used as the URI unchanged, so it has to be a complete
                        // address for a browser to open it.
                        goToBrowser("${artistDetail.data.twitter}")
                    }
                }
            }
        }
        return view
    }

    /**
     * startActivity throws ActivityNotFoundException if no installed app can handle the URI.
     */
    private fun goToBrowser(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        startActivity(intent)
    }
}
