/*
 * Lets the signed-in user change their profile. onCreate fills the form from the cached user in
 * ResplashApplication.userInfoLiveData, a tap on the avatar opens the system content picker, and
 * the save button sends the form. Both the text save and the avatar upload go through
 * UserViewModel, which returns LiveData that the activity observes. The progress bar is shown
 * before each call and hidden when its answer arrives. A response code of 0 counts as success:
 * after a save the screen closes, and after an upload the picked image is shown in place.
 */
package com.dornetec.resplash.ui.user.edit

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.databinding.ActivityEditProfileBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.util.loadUserIcon
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.toast
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Edits the signed-in user's name, gender, location, bio and avatar. Extra "extra_username".
 */
class EditProfileActivity : BaseActivity(R.layout.activity_edit_profile) {

    override val viewModel: UserViewModel by viewModel()
    override val binding: ActivityEditProfileBinding by viewBinding(CreateMethod.BIND)

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; a null uri (the picker was dismissed) does nothing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { uploadHeadImage(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.edit_profile_title))
            setDisplayHomeAsUpEnabled(true)
        }
        // When no user is cached, every field keeps its layout default.
        ResplashApplication.userInfoLiveData.value?.let { user ->
            binding.userImageView.loadUserIcon(user.imageHead)
            // The username extra, when given, wins over the cached username.
            binding.usernameTextInputLayout.editText?.setText(intent.getStringExtra(EXTRA_USERNAME) ?: user.username)
            binding.locationTextInputLayout.editText?.setText(user.location)
            binding.commentTextInputLayout.editText?.setText(user.comment)
            // Any gender value other than FEMALE, null included, checks the male button.
            binding.genderRadioGroup.check(if (user.gender == FEMALE) R.id.femaleRadioButton else R.id.maleRadioButton)
        }
        binding.userImageView.setOnClickListener { pickImage.launch("image/*") }
        binding.saveButton.setOnClickListener { saveUserInfo() }
    }

    private fun saveUserInfo() {
        val username = binding.usernameTextInputLayout.editText?.text?.toString() ?: ""
        // Setting error to null clears a message left by an earlier blank attempt; a blank name,
        // spaces only included, stops here before any request.
        binding.usernameTextInputLayout.error = if (username.isBlank()) getString(R.string.blank_username_error) else null
        if (username.isBlank()) return
        // A group with nothing checked also maps to MALE.
        val gender = if (binding.genderRadioGroup.checkedRadioButtonId == R.id.femaleRadioButton) FEMALE else MALE
        binding.progressBar.visibility = View.VISIBLE
        viewModel.modifyUserInfo(
            username, gender,
            binding.locationTextInputLayout.editText?.text?.toString() ?: "",
            binding.commentTextInputLayout.editText?.text?.toString() ?: "",
            sharedPreferencesRepository
        ).observe(this) { response ->
            binding.progressBar.visibility = View.GONE
            // The server's message is toasted whatever the code; only code 0 closes the screen, so
            // after a failure the user can correct the form and save again.
            response.message?.let { toast(it) }
            if (response.code == 0) finish()
        }
    }

    private fun uploadHeadImage(uri: Uri) {
        // The whole image is read into memory; if the provider gives no stream, the upload is
        // skipped without notice.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        val part = MultipartBody.Part.createFormData(
            "headImage", "head.jpg", bytes.toRequestBody("image/*".toMediaTypeOrNull())
        )
        binding.progressBar.visibility = View.VISIBLE
        viewModel.modifyUserHeadImage(part, sharedPreferencesRepository).observe(this) { response ->
            binding.progressBar.visibility = View.GONE
            response.message?.let { toast(it) }
            // The preview shows the locally picked uri, not a copy from the server, and changes
            // only on code 0.
            if (response.code == 0) binding.userImageView.setImageURI(uri)
        }
    }

    companion object {
        const val EXTRA_USERNAME = "extra_username"
        private const val MALE = "男"
        private const val FEMALE = "女"
    }
}
