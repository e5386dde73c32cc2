/*
 * Shows a fixed list of six affirmation tips and a button that opens this app's Play Store page.
 * onCreate builds the tips in code, gives them to a TipAdapter on the rv_tips RecyclerView, and
 * wires the rating button to askForReview. Only the fifth tip is clickable, because its title
 * matches the text TipAdapter checks. The toolbar home button behaves like Back.
 */
package com.ixvino.billionaireaffirmations.ui.tips

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

class TipsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tips)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Tips"

        // The tips exist only in this in-memory list, in display order. The fifth tip's title must
        // stay exactly "Upgrade to Premium.", because TipAdapter compares titles to that string to
        // attach the upgrade click.
        val adapter = TipAdapter(
            this,
            mutableListOf(
                Tip(
                    "Play affirmations 4 times a day.",
                    "Do your billionaire affirmations right when you wake up, in the afternoon, in the evening or just before going to bed. This is when your brain is calm and your subconscious is most receptive to suggestions."
                ),
                Tip(
                    "Repetition is the Key.",
                    "Repeat each affirmation with deep concentration, focusing on the meaning of the words as you repeat them over and over again. Don\u2019t be absentminded as this will render the exercise far less effective. You must continually flood your subconscious with thoughts and images of the new reality you wish to create."
                ),
                Tip(
                    "Record with your Voice.",
                    "Affirmations are to remind you about your life and your decisions, not someone else. Your mind is more receptive to positive affirmations recorded with your own voice. The subconscious is impressed by actions and when you listen to a recording in your own voice, you invoke the moment when you spoke those words."
                ),
                Tip("Write 10 of your own affirmations.", "The more personal, the better."),
                Tip(
                    "Upgrade to Premium.",
                    "You will get better results when you can record unlimited affirmations and control affirmation volume for a subliminal effect."
                ),
                Tip(
                    "Listen More.",
                    "Listen to your affirmations recorded in your own voice when you are jogging, travelling. Listen and recite them as many times as you can and they will be planted into your subconscious mind."
                )
            )
        )

        this.findViewById<RecyclerView>(R.id.rv_tips).adapter = adapter

        // Rating only opens the store listing through askForReview; no in-app review flow is
        // involved.
        this.findViewById<ExtendedFloatingActionButton>(R.id.btn_ask_for_rating).setOnClickListener {
            askForReview()
        }

    }

    /**
     * Uses the web URL with this app's packageName, so any handler of https links, either the Play
     * Store app or a browser, can open it.
     */
    private fun askForReview() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }

    /**
     * Home calls onBackPressed and returns true, which consumes the event so super never sees it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
