/*
 * Implements a password-reset screen where the user requests an emailed verification code, then
 * submits a new password with that code. The two buttons drive two flows, loadVerifyCode and
 * doForgetPassword. Both flows check the fields locally, call UserViewModel, and observe the
 * result with this activity as owner. The progress bar is shown before each request and hidden
 * when a result arrives. After a code is sent, a CodeCountDownTimer hides the request button for a
 * minute, and onDestroy cancels that timer.
 */
package com.dornetec.resplash.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.TextView
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityForgetPasswordBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.ui.web.WebViewActivity
import com.dornetec.resplash.util.TBKSignUtil
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.showModifyPasswordSuccessToLoginDialog
import com.dornetec.resplash.util.showNotRegisterToLoginDialog
import com.dornetec.resplash.util.toast
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.button.MaterialButton
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.text.isBlank

/**
 * The view model is injected through Koin and the binding is bound to the layout that BaseActivity
 * inflates, so both are ready once super.onCreate has run.
 */
class ForgetPasswordActivity : BaseActivity(R.layout.activity_forget_password) {
    override val viewModel: UserViewModel by viewModel()
    override val binding: ActivityForgetPasswordBinding by viewBinding(CreateMethod.BIND)

    /**
     * The timer is held here only so onDestroy can cancel it; it stays null until a code request
     * succeeds.
     */
    private var codeCountDownTimer: CodeCountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.forget_password))
            setDisplayHomeAsUpEnabled(true)
        }
        binding.loginButton.setOnClickListener {
            doForgetPassword()
        }
        binding.verifyCodeButton.setOnClickListener {
            loadVerifyCode()
        }
        // Each of the four watchers clears its field's error on every edit. A message set by
        // doForgetPassword therefore disappears as soon as the user starts correcting that field.
        binding.emailTextInputLayout.editText?.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null){
                    binding.emailTextInputLayout.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        binding.passwordTextInputLayout.editText?.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null){
                    binding.passwordTextInputLayout.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        binding.againPasswordTextInputLayout.editText?.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null){
                    binding.againPasswordTextInputLayout.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        binding.verifyTextInputLayout.editText?.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null){
                    binding.verifyTextInputLayout.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Both links open WebViewActivity with a title and a fixed page URL passed as extras under
        // "extra_web_title" and "extra_web_url".
        binding.tvAgreement.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("extra_web_title", getString(R.string.user_agreement))
            intent.putExtra("extra_web_url", "https://www.site.example/comic/html/xiaomi/agreement.html")
            startActivity(intent)
        }
        binding.tvPrivacy.setOnClickListener {
            val intent = Intent(this,WebViewActivity::class.java)
            intent.putExtra("extra_web_title", getString(R.string.privacy_policy))
            intent.putExtra("extra_web_url", "https://www.site.example/comic/html/xiaomi/privacy.html")
            startActivity(intent)
        }
    }

    /**
     * Every field is checked before anything is sent, so all errors show at once rather than one
     * at a time. Each when assigns either a message or null, and the final test reads those
     * assigned errors back.
     */
    private fun doForgetPassword() {
        val email = binding.emailTextInputLayout.editText?.text?.toString() ?: ""
        binding.emailTextInputLayout.error = when {
            email.isBlank() -> {
                getString(R.string.blank_email_error)
            }
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                getString(R.string.invalid_email_error)
            }
            else -> {
                null
            }
        }

        val password = binding.passwordTextInputLayout.editText?.text?.toString() ?: ""
        binding.passwordTextInputLayout.error = when {
            password.isBlank() -> {
                getString(R.string.blank_password_error)
            }
            // The length test only runs for non-blank input, so "abc" gets the length message
            // while "   " gets the blank message.
            password.length < 6 -> {
                getString(R.string.invalid_password_error)
            }
            else -> {
                null
            }
        }

        val againPassword = binding.againPasswordTextInputLayout.editText?.text?.toString() ?: ""
        binding.againPasswordTextInputLayout.error = when {
            againPassword.isBlank() -> {
                getString(R.string.blank_password_error)
            }
            againPassword.length < 6 -> {
                getString(R.string.invalid_password_error)
            }
            // The mismatch message is only shown after the repeated password passes its own blank
            // and length checks. For example, "secret1" against "secret2" reaches this branch.
            againPassword != password -> {
                getString(R.string.user_password_not_equals)
            }
            else -> {
                null
            }
        }

        val verifyCode = binding.verifyTextInputLayout.editText?.text?.toString() ?: ""
        binding.verifyTextInputLayout.error = when {
            verifyCode.isBlank() -> {
                getString(R.string.blank_code_error)
            }
            // Codes shorter than four characters are rejected locally; no upper bound or digit
            // check is applied.
            verifyCode.length < 4 -> {
                getString(R.string.invalid_code_error)
            }
            else -> {
                null
            }
        }


        // A request is made only when all four errors are null, which happens only when every else
        // branch above was taken.
        if (binding.emailTextInputLayout.error == null && binding.passwordTextInputLayout.error == null && binding.againPasswordTextInputLayout.error == null && binding.verifyTextInputLayout.error == null) {
            doRealForgetPassword(email,password,verifyCode)
        }
    }

    private fun doRealForgetPassword(email: String, password: String, verifyCode: String) {
        binding.progressBar.visibility = View.VISIBLE
        // The value from TBKSignUtil.passwordMd5Encode is sent instead of the typed password.
        val passwordEncode = TBKSignUtil.passwordMd5Encode(password)
        // Each emitted result is handled independently: code 0 opens the success dialog, any
        // message is toasted, and the spinner is always hidden.
        viewModel.modifyPassword(email,passwordEncode,verifyCode).observe(this) { result ->
            result.code?.let { code ->
                if (code == 0) {
                    // Finishing the activity from the dialog callback returns the user to
                    // whichever screen started the reset.
                    showModifyPasswordSuccessToLoginDialog {
                        finish()
                    }
                }
            }
            // The message is toasted whether the code signals success or failure, and even when
            // code is null.
            result.message?.let { message ->
                toast(message)
            }
            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * Only the email field is checked before asking for a code; the password and code fields are
     * ignored here.
     */
    private fun loadVerifyCode() {
        val email = binding.emailTextInputLayout.editText?.text?.toString() ?: ""
        binding.emailTextInputLayout.error = when {
            email.isBlank() -> {
                getString(R.string.blank_email_error)
            }
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                getString(R.string.invalid_email_error)
            }
            else -> {
                null
            }
        }

        // isEmailValid repeats the two checks above, so this branch runs exactly when the email
        // error was just cleared.
        if (isEmailValid(email)) {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.getVerifyCode(email,"forget").observe(this) { result ->
                result.code?.let { code ->
                    when(code) {
                        0 -> {
                            // INVISIBLE rather than GONE keeps the button's space in the layout
                            // while the countdown text shows in codeTimeTextView. Hiding the
                            // button also blocks a second request during the countdown.
                            binding.verifyCodeButton.visibility = View.INVISIBLE
                            // A 60000 ms timer ticking every 1000 ms gives about 60 updates to
                            // codeTimeTextView. At the end it restores the button.
                            codeCountDownTimer =
                                CodeCountDownTimer(
                                    60000,
                                    1000,
                                    binding.codeTimeTextView,
                                    binding.verifyCodeButton
                                )
                            codeCountDownTimer?.start()
                        }
                        // email is not registered
                        -2 -> {
                            // The comment above labels code -2 as an unregistered email; the
                            // dialog callback closes this screen. Any other non-zero code only
                            // gets the toast below.
                            showNotRegisterToLoginDialog {
                                finish()
                            }
                        }
                    }
                }
                result.message?.let { message ->
                    toast(message)
                }
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true only for a non-blank string that also matches Patterns.EMAIL_ADDRESS.
     */
    private fun isEmailValid(email: String): Boolean {
        return !email.isBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the pending onTick and onFinish calls, which would otherwise keep
        // writing to this activity's views after it is destroyed.
        codeCountDownTimer?.cancel()
        codeCountDownTimer = null
    }

    /**
     * Counts down on the main thread's timer callbacks, writing the remaining whole seconds into
     * the text view on each tick. When time runs out, it re-shows the request button with a new
     * label.
     */
    class CodeCountDownTimer(millisInFuture: Long, countDownInterval: Long,private val codeTimeTextView :TextView,private val verifyCodeButton:MaterialButton): CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // The button's text is replaced at the end of the countdown, so after the first
            // request it no longer shows its layout-defined label.
            verifyCodeButton.text = "重新获取"
            verifyCodeButton.visibility = View.VISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates the remainder. For example, 59400 ms left shows 59, and
            // the last tick before finishing can show 0.
            codeTimeTextView.text = "${millisUntilFinished/1000}秒后再发送"
        }

    }
}
