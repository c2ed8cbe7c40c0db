/*
 * Drives the About screen the way a user reaches it, from the main menu through the Screens rule,
 * and checks what its preference entries lead to. The privacy entry starts the web page screen
 * with a fixed URL, the report-bug entry opens a form that checks its input and later confirms by
 * toast, and check-update shows the server's answer as a toast. Robolectric records started
 * activities instead of launching them, so each test reads the recorded Intent and opens it as a
 * real screen itself.
 */
package com.dornetec.resplash.about

import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.ui.about.AboutActivity
import com.dornetec.resplash.ui.about.ReportBugActivity
import com.dornetec.resplash.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @get:Rule
    val screens = Screens()

    @Test
    fun aboutShowsTheVersionAndItsPrivacyEntryOpensThePage() {
        val activity = screens.openFromMenu(R.id.action_about, AboutActivity::class.java)
        assertEquals("5.5.2 (77)", activity.binding.appVersion.text.toString())

        // The About screen hosts exactly one fragment, a preference fragment; single() fails the
        // test if there are none or several.
        val fragment = activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        fragment.findPreference<Preference>("privacy")!!.performClick()
        // nextStartedActivity hands back the most recently started Intent and removes it from the
        // record.
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.site.example/comic/html/xiaomi/privacy.html", web.getStringExtra(WebViewActivity.EXTRA_WEB_URL))

        // The recorded Intent is opened as a real screen so its title and the URL its web view
        // loaded can be checked against the extra.
        val page = screens.open(WebViewActivity::class.java, web)
        assertEquals(activity.getString(R.string.privacy_policy), page.supportActionBar!!.title)
        assertEquals(web.getStringExtra(WebViewActivity.EXTRA_WEB_URL), shadowOf(page.binding.webView).lastLoadedUrl)
    }

    @Test
    fun reportBugFromAboutAsksForTextThenConfirms() {
        val about = screens.openFromMenu(R.id.action_about, AboutActivity::class.java)
        (about.supportFragmentManager.fragments.single() as PreferenceFragmentCompat).findPreference<Preference>("report_bug")!!.performClick()
        val activity = screens.open(ReportBugActivity::class.java, shadowOf(about).nextStartedActivity)
        activity.binding.reportButton.performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())

        // Cleared so the earlier empty-input toast cannot satisfy the checks that follow.
        ShadowToast.reset()
        activity.binding.reportEditText.setText("图片加载太慢")
        activity.binding.reportButton.performClick()
        // No toast right after a valid submit: the success message appears only once the main
        // looper's clock is moved on by a second.
        assertNull(ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkUpdateShowsTheServersAnswer() {
        val about = screens.openFromMenu(R.id.action_about, AboutActivity::class.java)
        // Cleared so a toast left over from opening the screen cannot pass for the server's
        // answer, which arrives asynchronously and is waited for.
        ShadowToast.reset()
        (about.supportFragmentManager.fragments.single() as PreferenceFragmentCompat).findPreference<Preference>("check_update")!!.performClick()
        assertEquals("已是最新版本", awaitMain { ShadowToast.getTextOfLatestToast() })
    }
}
