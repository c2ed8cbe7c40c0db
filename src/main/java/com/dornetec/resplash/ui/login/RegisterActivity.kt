/*
 * Runs the email registration screen. The user types an email, password and verify code, requests
 * the code through UserViewModel.getVerifyCode, and submits through UserViewModel.registerUser
 * once local checks pass and the privacy radio button is checked. Each request shows the progress
 * bar, observes the returned LiveData and acts on response.code: 0 means success, -2 sends the
 * user to LoginActivity with the email prefilled. After a code is sent, a CodeCountDownTimer hides
 * the request button and counts down. onDestroy cancels that timer.
 */
package com.dornetec.resplash.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityRegisterBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.ui.web.WebViewActivity
import com.dornetec.resplash.util.TBKSignUtil
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.showRegisterSuccessToLoginDialog
import com.dornetec.resplash.util.showUserExistToLoginDialog
import com.dornetec.resplash.util.toast
import com.google.android.material.button.MaterialButton
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterActivity : BaseActivity(R.layout.activity_register) {

    override val viewModel: UserViewModel by viewModel()
    override val binding: ActivityRegisterBinding by viewBinding(CreateMethod.BIND)

    /**
     * Holds the timer from the latest successful code request, so onDestroy can cancel it; null
     * until a code has been sent.
     */
    private var codeCountDownTimer: CodeCountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.register))
            setDisplayHomeAsUpEnabled(true)
        }

        binding.apply {

            // A "username" extra, such as one passed from LoginActivity, prefills the email field,
            // and the cursor is placed at the end of the text.
            val username = intent.getStringExtra("username")
            if (username != null) {
                emailTextInputLayout.editText?.apply {
                    setText(username)
                    setSelection(text.length)
                }
            }

            loginButton.setOnClickListener {
                doRegister()
            }

            verifyCodeButton.setOnClickListener {
                loadVerifyCode()
            }

            // Editing a field clears the error shown on that field, so a message left by
            // doRegister or loadVerifyCode goes away once the user changes the input.
            emailTextInputLayout.editText?.doOnTextChanged { text, _, _, _ ->
                if (text != null) {
                    binding.emailTextInputLayout.error = null
                }
            }

            passwordTextInputLayout.editText?.doOnTextChanged { text, _, _, _ ->
                if (text != null) {
                    binding.passwordTextInputLayout.error = null
                }
            }

            verifyTextInputLayout.editText?.doOnTextChanged { text, _, _, _ ->
                if (text != null) {
                    binding.verifyTextInputLayout.error = null
                }
            }

            tvAgreement.setOnClickListener {
                val intent = Intent(this@RegisterActivity, WebViewActivity::class.java)
                intent.putExtra("extra_web_title", getString(R.string.user_agreement))
                intent.putExtra("extra_web_url", "https://app.example/agreement.html")
                startActivity(intent)
            }

            tvPrivacy.setOnClickListener {
                val intent = Intent(this@RegisterActivity, WebViewActivity::class.java)
                intent.putExtra("extra_web_title", getString(R.string.privacy_policy))
                intent.putExtra("extra_web_url", "https://app.example/privacy.html")
                startActivity(intent)
            }
        }

    }

    /**
     * Checks all three fields locally before any network call, and only then calls doRealRegister.
     */
    private fun doRegister() {
        val email: String = binding.emailTextInputLayout.editText?.text?.toString() ?: ""
        val password: String = binding.passwordTextInputLayout.editText?.text?.toString() ?: ""
        val verifyCode: String = binding.verifyTextInputLayout.editText?.text?.toString() ?: ""

        // All three errors are assigned before any is tested, so one tap marks every bad field at
        // once. Example: a 5-character password gets invalid_password_error, and a 3-digit code
        // gets invalid_code_error.
        binding.emailTextInputLayout.error = when {
            email.isBlank() -> getString(R.string.blank_email_error)
            !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() -> getString(R.string.invalid_email_error)
            else -> null
        }

        binding.passwordTextInputLayout.error = when {
            password.isBlank() -> getString(R.string.blank_password_error)
            password.length < 6 -> getString(R.string.invalid_password_error)
            else -> null
        }

        binding.verifyTextInputLayout.error = when {
            verifyCode.isBlank() -> getString(R.string.blank_code_error)
            verifyCode.length < 4 -> getString(R.string.invalid_code_error)
            else -> null
        }

        // A null error on every layout means every check passed. Without a checked privacy radio
        // button, the user gets only a toast and nothing is sent.
        if (binding.emailTextInputLayout.error == null && binding.passwordTextInputLayout.error == null
                && binding.verifyTextInputLayout.error == null) {

            if (binding.privacyRadioButton.isChecked) {
                doRealRegister(email, password, verifyCode)
                // The new_privacy flag is written as soon as registration starts, whatever the
                // server later answers.
                sharedPreferencesRepository.sharedPreferences.edit().putInt("new_privacy", 1).apply()
            } else {
                toast(R.string.need_agree_privacy)
            }
        }
    }

    /**
     * Shows the progress bar and sends the value from TBKSignUtil.passwordMd5Encode, not the typed
     * password. The result arrives through the observer.
     */
    private fun doRealRegister(email: String, password: String, verifyCode: String) {
        binding.progressBar.visibility = View.VISIBLE
        //md5加密
        val passwordMd5 = TBKSignUtil.passwordMd5Encode(password)
        viewModel.registerUser(email, passwordMd5, verifyCode).observe(this, Observer { response ->
            val intent = Intent(this, LoginActivity::class.java)
            // Codes other than 0 and -2 open no dialog, so only the server message toast below
            // reports them.
            when (response.code) {
                0 -> {
                    showRegisterSuccessToLoginDialog(this) {
                        intent.putExtra("username", email)
                        // On success, LoginActivity receives the email, the typed password and its
                        // encoded form.
                        intent.putExtra("password", password)
                        intent.putExtra("password_md5", passwordMd5)
                        startActivity(intent)
                        finish()
                    }
                }
                -2 -> {
                    //username 已存在
                    showUserExistToLoginDialog(this) {
                        intent.putExtra("username", email)
                        startActivity(intent)
                        finish()
                    }
                }
            }

            // The server message is shown for every response code, and the progress bar is hidden
            // again in every case.
            response.message?.let { toast(it) }
            binding.progressBar.visibility = View.GONE
        })
    }

    /**
     * Needs only a valid email. The purpose string "register" is passed with it, and the same
     * field errors as doRegister are set.
     */
    private fun loadVerifyCode() {
        val email: String = binding.emailTextInputLayout.editText?.text?.toString() ?: ""

        binding.emailTextInputLayout.error = when {
            email.isBlank() -> getString(R.string.blank_email_error)
            !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() -> getString(R.string.invalid_email_error)
            else -> null
        }

        // isEmailValid repeats the checks from the when above, so the request starts only when no
        // email error was set.
        if (isEmailValid(email)) {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.getVerifyCode(email, "register").observe(this, Observer { response ->
                when (response.code) {
                    0 -> {
                        // Code sent: hide the button and count down until it can be requested again
                        binding.verifyCodeButton.visibility = View.INVISIBLE
                        // Counts down 60000 ms in 1000 ms steps: about 60 ticks, then onFinish
                        // shows the button again so the user can request a new code.
                        codeCountDownTimer = CodeCountDownTimer(60000, 1000, binding.codeTimeTextView, binding.verifyCodeButton)
                        codeCountDownTimer?.start()
                    }
                    -2 -> {
                        //已注册,邮箱存在
                        showUserExistToLoginDialog(this) {
                            val intent = Intent(this, LoginActivity::class.java)
                            intent.putExtra("username", email)
                            startActivity(intent)
                            finish()
                        }
                    }
                }

                response.message?.let { toast(it) }
                binding.progressBar.visibility = View.GONE
            })
        }
    }

    /**
     * True only for a non-blank string that matches Patterns.EMAIL_ADDRESS.
     */
    private fun isEmailValid(email: String): Boolean {
        return email.isNotBlank() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Changes only the two views passed in. Between its start and onFinish the button stays
     * INVISIBLE, because the caller hid it before calling start.
     */
    class CodeCountDownTimer(
            millisInFuture: Long,
            countDownInterval: Long,
            private val codeTimeTextView: TextView,
            private val verifyCodeButton: MaterialButton
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            verifyCodeButton.apply {
                text = "重新获取"
                visibility = View.VISIBLE
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down, so 59990 ms remaining shows as 59.
            codeTimeTextView.text = (millisUntilFinished / 1000).toString() + "秒后再发送"
        }

    }

    /**
     * Cancelling stops the ticks from writing to this activity's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        codeCountDownTimer?.cancel()
        codeCountDownTimer = null
    }
}
