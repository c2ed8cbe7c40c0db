/*
 * Shows an About screen. The activity sets up a toolbar with a back arrow, fills in the version
 * label and, on first creation only, places a preference fragment built from an XML resource. The
 * fragment looks up preferences by key and attaches a click handler to each one it finds. Most
 * handlers open WebViewActivity with a title and a URL extra; the others open the app store, start
 * an update check, open ReportBugActivity or show a contact dialog.
 */
package com.dornetec.resplash.ui.about

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.databinding.ActivityAboutBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseViewModel
import com.dornetec.resplash.ui.web.WebViewActivity
import com.dornetec.resplash.util.goToAppMarket
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.showContactDialog
import com.xuexiang.xupdate.XUpdate

class AboutActivity : BaseActivity(R.layout.activity_about) {

    /**
     * CreateMethod.BIND binds to the view that BaseActivity already inflated from
     * R.layout.activity_about, so this delegate does not inflate a second copy.
     */
    override val binding: ActivityAboutBinding by viewBinding(CreateMethod.BIND)

    /**
     * This screen needs no view model; null fills the abstract member of BaseActivity.
     */
    override val viewModel: BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar(R.id.toolbar) {
            title = getString(R.string.about)
            setDisplayHomeAsUpEnabled(true)
        }

        binding.appVersion.text = "5.5.2 (77)"

        // Only on the first onCreate: after recreation the restored fragment stays.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, AboutFragment())
            .commit()
    }

    /**
     * The fragment is a nested class, not an inner one, so it keeps no reference to the activity
     * and the fragment manager can recreate it on restore.
     */
    class AboutFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.about_preferences, rootKey)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // findPreference returns null for a key missing from the XML, and then no listener is
            // set. Every handler returns true to mark the click as handled. Those using
            // context?.let do nothing if the fragment is no longer attached.
            findPreference<Preference>("market")?.setOnPreferenceClickListener {
                context?.let {
                    goToAppMarket(it)
                }
                true
            }

            findPreference<Preference>("privacy")?.setOnPreferenceClickListener {
                context?.let {
                    // The web handlers differ only in the title resource and URL placed in these
                    // two extras.
                    val intent = Intent(it, WebViewActivity::class.java).apply {
                        putExtra("extra_web_title", getString(R.string.privacy_policy))
                        putExtra("extra_web_url", "https://www.site.example/comic/html/xiaomi/privacy.html")
                    }
                    startActivity(intent)
                }
                true
            }

            findPreference<Preference>("privacy_simple")?.setOnPreferenceClickListener {
                context?.let {
                    val intent = Intent(it, WebViewActivity::class.java).apply {
                        putExtra("extra_web_title", getString(R.string.privacy_policy_simple))
                        putExtra("extra_web_url", "https://www.site.example/comic/html/xiaomi/privacy_simple.html")
                    }
                    startActivity(intent)
                }
                true
            }

            findPreference<Preference>("privacy_sdk")?.setOnPreferenceClickListener {
                context?.let {
                    val intent = Intent(it, WebViewActivity::class.java).apply {
                        putExtra("extra_web_title", getString(R.string.privacy_sdk_policy))
                        putExtra("extra_web_url", "https://www.site.example/comic/html/xiaomi/privacy_sdk.html")
                    }
                    startActivity(intent)
                }
                true
            }


            findPreference<Preference>("protocol")?.setOnPreferenceClickListener {
                context?.let {
                    val intent = Intent(it, WebViewActivity::class.java).apply {
                        putExtra("extra_web_title", getString(R.string.user_agreement))
                        putExtra("extra_web_url", "https://www.site.example/comic/html/xiaomi/agreement.html")
                    }
                    startActivity(intent)
                }
                true
            }


            findPreference<Preference>("check_update")?.setOnPreferenceClickListener {
                context?.let {

                    // The application flag is set before update() is called, so it is already in
                    // place when the check starts.
                    ResplashApplication.setUserCheckUpdate(true)

                    // The builder is pointed at a fixed update endpoint, with background update
                    // enabled, and update() starts the check.
                    XUpdate.newBuild(it)
                        .updateUrl("https://www.site.example/comic/update/app")
                        .supportBackgroundUpdate(true)
                        .update();
                }
                true
            }


            findPreference<Preference>("report_bug")?.setOnPreferenceClickListener {
                context?.let {
                    val intent = Intent(it, ReportBugActivity::class.java)
                    startActivity(intent)
                }
                true
            }

            findPreference<Preference>("check_contact")?.setOnPreferenceClickListener {
                // requireActivity() throws IllegalStateException when the fragment is detached,
                // whereas the other handlers just skip the action.
                showContactDialog(requireActivity())
                true
            }

        }
    }
}
