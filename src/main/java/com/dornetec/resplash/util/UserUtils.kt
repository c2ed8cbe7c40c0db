/*
 * Keeps the last login's parameters as one JSON string in shared preferences and reads them back
 * as a string map. It also builds third-party login parameters from a platform profile, opens the
 * login screen, and shows one-button dialogs that lead to it. loadUserInfo returns null until
 * saveUserInfo has run, and again after clearUserInfo.
 */
package com.dornetec.resplash.util

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.dornetec.resplash.R
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.login.LoginActivity
import org.json.JSONObject

/** Where saveUserInfo keeps the parameters of the last successful login (replayed by UserViewModel.doLogin). */
const val LOGIN_PARAMS_KEY = "login_params"

/** Key of a third-party login in its parameters (login answers to e-mail + password, loginThird to these). */
const val LOGIN_PLATFORM = "platform"

/**
 * A save replaces the whole stored map rather than merging with it; apply writes in the
 * background.
 */
fun saveUserInfo(sharedPreferencesRepository: SharedPreferencesRepository, params: Map<String, String>) {
    sharedPreferencesRepository.sharedPreferences.edit()
        .putString(LOGIN_PARAMS_KEY, JSONObject(params).toString()).apply()
}

fun loadUserInfo(sharedPreferencesRepository: SharedPreferencesRepository): Map<String, String>? {
    val saved = sharedPreferencesRepository.sharedPreferences.getString(LOGIN_PARAMS_KEY, null) ?: return null
    // A stored string that is not valid JSON makes JSONObject throw here.
    val json = JSONObject(saved)
    // Every value is read with getString, so stored {"uid":"7"} comes back as mapOf("uid" to "7").
    return json.keys().asSequence().associateWith { json.getString(it) }
}

fun clearUserInfo(sharedPreferencesRepository: SharedPreferencesRepository) {
    sharedPreferencesRepository.sharedPreferences.edit().remove(LOGIN_PARAMS_KEY).apply()
}

/** Turns a platform's profile (the sign-in SDK's map) into the server's third-party login parameters. */
fun data2LoginParams(info: Map<String, String>, platform: Any?): Map<String, String> = mapOf(
    LOGIN_PLATFORM to platform.toString().lowercase(),
    "uid" to (info["uid"] ?: ""),
    "name" to (info["name"] ?: ""),
    "iconurl" to (info["iconurl"] ?: "")
)

fun Activity.startLoginActivity() {
    startActivity(Intent(this, LoginActivity::class.java))
}

/**
 * Because the dialog is not cancellable, back or an outside tap cannot close it; the only way out
 * is the button, which closes the dialog and runs toLogin.
 */
private fun Activity.showToLoginDialog(message: Int, toLogin: () -> Unit) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.to_login) { _, _ -> toLogin() }
        .show()
}

/**
 * The four helpers differ only in their message; two take the activity as an argument and two are
 * extensions, with the same effect.
 */
fun showRegisterSuccessToLoginDialog(activity: Activity, toLogin: () -> Unit) =
    activity.showToLoginDialog(R.string.register_success_to_login, toLogin)

fun showUserExistToLoginDialog(activity: Activity, toLogin: () -> Unit) =
    activity.showToLoginDialog(R.string.user_exist_to_login, toLogin)

fun Activity.showModifyPasswordSuccessToLoginDialog(toLogin: () -> Unit) =
    showToLoginDialog(R.string.modify_password_success_to_login, toLogin)

fun Activity.showNotRegisterToLoginDialog(toLogin: () -> Unit) =
    showToLoginDialog(R.string.not_register_to_login, toLogin)
