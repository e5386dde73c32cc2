package com.ixvino.billionaireaffirmations

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

/**
 * First-run screen that SplashActivity opens while the first-time flag is set. It ends in
 * HomeActivity, whose first-time seeding clears that flag.
 */
class WelcomeIntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_intro)

        findViewById<View>(R.id.btn_get_started).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

}
