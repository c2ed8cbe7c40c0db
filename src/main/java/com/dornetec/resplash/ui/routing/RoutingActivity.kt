/*
 * Routes an incoming intent, on first start or on reuse, sending any intent with a data URI on to
 * MainActivity before closing.
 */
package com.dornetec.resplash.ui.routing

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dornetec.resplash.R
import com.dornetec.resplash.ui.main.MainActivity
import com.dornetec.resplash.util.toast

class RoutingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routeIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        routeIntent(intent)
    }

    private fun routeIntent(intent: Intent?) {
        val url = intent?.data
        // Without a data URI only a toast is shown, and in both cases the activity finishes.
        if (url != null) {
            when (url.pathSegments.firstOrNull()) {

            }
            startActivity(Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        } else {
            toast(R.string.oops)
        }
        finish()
    }
}
