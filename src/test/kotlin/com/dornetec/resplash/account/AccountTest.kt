/*
 * Runs the account flows through the app's own screens against ResplashServer, then reads the
 * server's state back to confirm them. setUp clears the app-wide user LiveData so every test
 * starts signed out. The helpers chain: fromLogin opens the login screen from the Mine tab and
 * follows one of its links, register fills the registration form with the verification code the
 * server issued and returns the Intent that screen starts, and login opens a login Intent and
 * presses the button without waiting. Callers then wait on userInfoLiveData or on a toast for the
 * outcome.
 */
package com.dornetec.resplash.account

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.Screen
import com.dornetec.resplash.Screens
import com.dornetec.resplash.awaitMain
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.server.ResplashServer
import com.dornetec.resplash.ui.login.ForgetPasswordActivity
import com.dornetec.resplash.ui.login.LoginActivity
import com.dornetec.resplash.ui.login.RegisterActivity
import com.dornetec.resplash.ui.main.MainActivity
import com.dornetec.resplash.ui.main.MineFragment
import com.dornetec.resplash.ui.user.edit.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Accounts through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * One address for every helper and test, so the server's userByEmail and verifyCode lookups
     * match what the screens submitted.
     */
    private val email = "reader@example.com"

    @Before
    fun setUp() {
        // These LiveData live on ResplashApplication and outlive a single test, so both are
        // cleared before each one.
        ResplashApplication.userInfoLiveData.value = null
        ResplashApplication.userIDLiveData.value = null
    }

    @get:Rule
    val screens = Screens()

    /**
     * Waits for the latest dialog that is actually showing; the cast fails the test if it is not
     * an AlertDialog. Then presses its positive button.
     */
    private fun acceptDialog() {
        (awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** The login screen as the Mine tab's e-mail icon opens it. */
    private fun loginScreen(): LoginActivity = screens.openFromMineTab(R.id.user_email_image_view, LoginActivity::class.java)

    /** The screen that a tap on [link] of the login screen opens. */
    private fun <A : android.app.Activity> fromLogin(link: (LoginActivity) -> View, cls: Class<A>): A {
        // The link's click only records an Intent, which is then opened as a real activity of type
        // cls.
        val login = loginScreen()
        link(login).performClick()
        return screens.open(cls, shadowOf(login).nextStartedActivity)
    }

    /** Registers on RegisterActivity with the code the server sent; answers the Intent it opens LoginActivity with. */
    private fun register(password: String): Intent {
        // The code is requested first, read from the server once issued for this email and the
        // "register" purpose, and only then typed into the form with the password.
        val activity = fromLogin({ it.binding.registerTextView }, RegisterActivity::class.java)
        with(activity.binding) {
            emailTextInputLayout.editText!!.setText(email)
            verifyCodeButton.performClick()
            val code = awaitMain { ResplashServer.verifyCode(email, "register") }
            // Waits until the verify-code button has turned INVISIBLE before filling in the rest
            // of the form.
            awaitMain { verifyCodeButton.visibility.takeIf { it == View.INVISIBLE } }
            passwordTextInputLayout.editText!!.setText(password)
            verifyTextInputLayout.editText!!.setText(code)
            privacyRadioButton.isChecked = true
            loginButton.performClick()
        }
        // The Intent is read only after the confirmation dialog is accepted, and it is handed back
        // unchanged so the login screen gets whatever extras the registration screen put in it.
        acceptDialog()
        return awaitMain { shadowOf(activity).nextStartedActivity }
    }

    /**
     * A null password leaves the field as the Intent filled it. The click is asynchronous, so
     * callers must wait for the outcome themselves.
     */
    private fun login(intent: Intent, password: String? = null): LoginActivity {
        val activity = screens.open(LoginActivity::class.java, intent)
        password?.let { activity.binding.passwordTextInputLayout.editText!!.setText(it) }
        activity.binding.loginButton.performClick()
        return activity
    }

    /**
     * Only the username extra, for tests that open login without the Intent register returned.
     */
    private fun loginIntent() = Intent().putExtra("username", email)

    @Test
    fun registerWithTheServersCodeThenLogInShowsTheUserOnTheMineTab() {
        login(register("secret1"))
        awaitMain { ResplashApplication.userInfoLiveData.value }
        // The ID LiveData holds the server's numeric user id as a string.
        assertEquals(ResplashServer.state.userByEmail(email)!!.id.toString(), ResplashApplication.userIDLiveData.value)

        val mine = screens.startMain(R.id.main_bottom_mine_button).tabPage<MineFragment>()
        val view = mine.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals("reader", text(R.id.user_name_text_view))
        // A newly registered user has zero photos, collections and follows.
        assertEquals(listOf("0", "0", "0"),
            listOf(text(R.id.photos_count_text_view), text(R.id.collections_count_text_view), text(R.id.follow_count_text_view)))
        assertEquals(View.GONE, view.findViewById<View>(R.id.mine_not_login_head).visibility)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndNoUser() {
        // register's Intent is ignored here; login is opened with just the username and the wrong
        // password.
        register("secret1")
        val activity = login(loginIntent(), "wrong-password")
        awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == "密码错误" } }
        assertNull(ResplashApplication.userInfoLiveData.value)
        // A failed login keeps the screen open instead of finishing it.
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun aSavedLoginIsReplayedAtStartAndTheMineTabsLogoutClearsIt() {
        login(register("secret1"))
        awaitMain { ResplashApplication.userInfoLiveData.value }
        // Clearing only the in-memory user stands in for a fresh start; opening MainActivity must
        // then refill it from the login that was saved.
        ResplashApplication.userInfoLiveData.value = null

        val main = screens.open(MainActivity::class.java)
        awaitMain { ResplashApplication.userInfoLiveData.value }
        main.findViewById<View>(R.id.main_bottom_mine_button).performClick()
        // Tag "4" is the fragment that the Mine button shows.
        val mine = awaitMain { main.supportFragmentManager.findFragmentByTag("4") }
        mine.requireView().findViewById<View>(R.id.login_out_button).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast()?.takeIf { it == "已退出登录" } }
        assertNull(ResplashApplication.userInfoLiveData.value)
        assertNull(ResplashApplication.userIDLiveData.value)

        // After logout, a new MainActivity given time to settle must not restore anyone, so the
        // saved login was removed too.
        screens.open(MainActivity::class.java)
        Screen.settle(1000)
        assertNull(ResplashApplication.userInfoLiveData.value)
    }

    @Test
    fun editingTheProfileChangesTheNameTheServerReturns() {
        login(register("secret1"))
        awaitMain { ResplashApplication.userInfoLiveData.value }
        val activity = screens.openFromMenu(R.id.action_edit_profile, EditProfileActivity::class.java)
        activity.binding.usernameTextInputLayout.editText!!.setText("新名字")
        activity.binding.saveButton.performClick()
        awaitMain { ResplashApplication.userInfoLiveData.value?.username?.takeIf { it == "新名字" } }
        // The server's record changed as well, not just the app's copy.
        assertEquals("新名字", ResplashServer.state.userByEmail(email)!!.username)
    }

    @Test
    fun theForgottenPasswordFlowLetsTheNewPasswordLogIn() {
        // The reset code is issued under the "forget" purpose, so it is looked up separately from
        // the registration code.
        register("secret1")
        val activity = fromLogin({ it.binding.forgetPasswordTextView }, ForgetPasswordActivity::class.java)
        with(activity.binding) {
            emailTextInputLayout.editText!!.setText(email)
            verifyCodeButton.performClick()
            val code = awaitMain { ResplashServer.verifyCode(email, "forget") }
            passwordTextInputLayout.editText!!.setText("secret2")
            againPasswordTextInputLayout.editText!!.setText("secret2")
            verifyTextInputLayout.editText!!.setText(code)
            loginButton.performClick()
        }
        acceptDialog()
        // The reset screen finishes itself once the dialog is accepted; the wait is on that.
        awaitMain { activity.isFinishing.takeIf { it } }

        login(loginIntent(), "secret2")
        assertEquals("reader", awaitMain { ResplashApplication.userInfoLiveData.value }.username)
    }
}
