/*
 * Validates the typed e-mail and password, hashes the password and sends both to
 * UserViewModel.login. On code 0 it saves the credentials and closes. Extras can prefill the
 * fields and carry a ready hash, and the register link forwards the typed e-mail.
 */
package com.dornetec.resplash.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityLoginBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.util.TBKSignUtil
import com.dornetec.resplash.util.saveUserInfo
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.toast
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * E-mail login. Extras: "username" (the e-mail), "password" and "password_md5" (from RegisterActivity).
 */
class LoginActivity : BaseActivity(R.layout.activity_login) {

    override val viewModel: UserViewModel by viewModel()
    override val binding: ActivityLoginBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.login_title))
            setDisplayHomeAsUpEnabled(true)
        }
        // Missing extras leave the fields empty.
        binding.emailTextInputLayout.editText?.setText(intent.getStringExtra("username"))
        binding.passwordTextInputLayout.editText?.setText(intent.getStringExtra("password"))

        binding.loginButton.setOnClickListener { doLogin() }
        // The register screen gets whatever e-mail is typed so far.
        binding.registerTextView.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java)
                .putExtra("username", binding.emailTextInputLayout.editText?.text?.toString()))
        }
        binding.forgetPasswordTextView.setOnClickListener {
            startActivity(Intent(this, ForgetPasswordActivity::class.java))
        }
    }

    private fun doLogin() {
        val email = binding.emailTextInputLayout.editText?.text?.toString() ?: ""
        val password = binding.passwordTextInputLayout.editText?.text?.toString() ?: ""
        // Both fields are checked before returning, so both errors show at once. For example, a
        // valid e-mail with the password "abc12" (5 characters) marks only the password.
        binding.emailTextInputLayout.error = when {
            email.isBlank() -> getString(R.string.blank_email_error)
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> getString(R.string.invalid_email_error)
            else -> null
        }
        binding.passwordTextInputLayout.error = when {
            password.isBlank() -> getString(R.string.blank_password_error)
            password.length < 6 -> getString(R.string.invalid_password_error)
            else -> null
        }
        // Nothing is sent while any field has an error.
        if (binding.emailTextInputLayout.error != null || binding.passwordTextInputLayout.error != null) return

        // The hash from the extras is reused only while the field still holds the exact "password"
        // extra. If the user edits the password, or no hash came, it is computed by
        // TBKSignUtil.passwordMd5Encode.
        val passwordMd5 = intent.getStringExtra("password_md5")?.takeIf { password == intent.getStringExtra("password") }
            ?: TBKSignUtil.passwordMd5Encode(password)
        val params = mapOf("email" to email, "password" to passwordMd5)
        binding.progressBar.visibility = View.VISIBLE
        // The progress bar is hidden on every response. Any message is toasted, and only code 0
        // saves the e-mail and hash and finishes.
        viewModel.login(params, sharedPreferencesRepository).observe(this) { response ->
            binding.progressBar.visibility = View.GONE
            response.message?.let { toast(it) }
            if (response.code == 0) {
                saveUserInfo(sharedPreferencesRepository, params)
                finish()
            }
        }
    }
}
