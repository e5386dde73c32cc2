/*
 * Tests of writing an own affirmation. One covers the tags screen: checking, adding and returning
 * tags. Another covers the create screen's empty-text check, tag result, recording, playback and
 * save. The last checks a save made while recording still runs.
 */
package com.ixvino.billionaireaffirmations

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.database.Tag
import com.ixvino.billionaireaffirmations.ui.home.add_affirmation.CreateAffirmationActivity
import com.ixvino.billionaireaffirmations.ui.home.tags.TagsActivity
import com.ixvino.billionaireaffirmations.ui.scrolls.FilesManager
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.huhx0015.hxaudio.audio.HXMusic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreateAffirmationTest : AppTest() {

    @Test
    fun tagsScreenAddsANewTagAndReturnsTheCheckedOnes() {
        // Tag 1 is both stored and passed in as already picked. Tag equality is by id, so its box
        // opens checked.
        io { db.tagsDao().insertTagList(listOf(Tag().apply { id = 1; content = "Wealth" })) }
        val picked = listOf(Tag().apply { id = 1; content = "Wealth" })
        val tags = Robolectric.buildActivity(
            TagsActivity::class.java, Intent(app, TagsActivity::class.java).putExtra("list", Gson().toJson(picked))
        ).setup().get()
        val list = tags.findViewById<RecyclerView>(R.id.rv_tags_selection)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertTrue(list.rows()[0].findViewById<CheckBox>(R.id.ck_tags_selection).isChecked)
        // Tag 1 is unchecked, then "Courage" is added through the dialog. With two rows, the first
        // stays unchecked until it is clicked again, so both end checked.
        list.rows()[0].findViewById<CheckBox>(R.id.ck_tags_selection).performClick()

        tags.findViewById<View>(R.id.btn_add_new_tag).performClick()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.edt_add_new_tag).setText("Courage")
        dialog.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { list.adapter!!.itemCount == 2 }
        assertFalse(list.rows()[0].findViewById<CheckBox>(R.id.ck_tags_selection).isChecked)
        list.rows()[0].findViewById<CheckBox>(R.id.ck_tags_selection).performClick()
        list.rows()[1].findViewById<CheckBox>(R.id.ck_tags_selection).performClick()

        // Back returns RESULT_OK with the checked tags as JSON under "list", in row order: Wealth,
        // then Courage.
        tags.onBackPressed()
        val result = shadowOf(tags).resultIntent.getStringExtra("list")
        val back: List<Tag> = Gson().fromJson(result, object : TypeToken<List<Tag>>() {}.type)
        assertEquals(listOf("Wealth", "Courage"), back.map { it.content })
        assertEquals(Activity.RESULT_OK, shadowOf(tags).resultCode)
    }

    @Test
    fun anOwnAffirmationIsSavedWithItsTagsAndRecording() {
        val controller = Robolectric.buildActivity(CreateAffirmationActivity::class.java).setup()
        val create = controller.get()
        // Saving with no text only shows a toast and stores nothing.
        create.findViewById<View>(R.id.btn_save_my_affirmation).performClick()
        assertEquals("No Affirmation Text typed", lastToast())

        // The tags button starts TagsActivity for a result. A result carrying tag 2, "Sales",
        // fills the selected-tags list with one item.
        create.findViewById<View>(R.id.btn_add_selected_tag).performClick()
        val forTags = shadowOf(create).nextStartedActivityForResult
        assertEquals(TagsActivity::class.java.name, forTags.intent.className())
        val chosen = listOf(Tag().apply { id = 2; content = "Sales" })
        shadowOf(create).receiveResult(forTags.intent, Activity.RESULT_OK, Intent().putExtra("list", Gson().toJson(chosen)))
        assertEquals(1, create.findViewById<RecyclerView>(R.id.rv_tags_selected).adapter!!.itemCount)

        val record = create.findViewById<ExtendedFloatingActionButton>(R.id.action_button)
        // Two clicks start and stop recording. single() then fails unless exactly one file sits in
        // FilesManager's AFFIRMATIONS folder.
        record.performClick()
        record.performClick()
        playable(FilesManager(app).AFFIRMATIONS.listFiles()!!.single().path)
        create.findViewById<View>(R.id.btn_recording_play).performClick()
        waitUntil { HXMusic.isPlaying() }
        create.findViewById<EditText>(R.id.txt_affirmation).setText("I close every deal I start")
        create.findViewById<View>(R.id.btn_save_my_affirmation).performClick()
        waitUntil { io { db.myAffirmationsDao().myAffirmationsList }.isNotEmpty() }
        val saved = io { db.myAffirmationsDao().myAffirmationsList }.single()
        // With the single tag Sales, the stored tags string is "#Sales ", trailing space included.
        assertEquals("#Sales ", saved.tags)
        assertTrue(File(saved.path).exists())
        // The confirmation dialog appears later, so the test waits for its text. Its positive
        // button finishes the screen, and tearing the controller down must leave HXMusic stopped.
        waitUntil { texts(latestDialog().window!!.decorView).contains("Affirmation Saved") }
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(create.isFinishing)
        controller.pause().stop().destroy()
        assertFalse(HXMusic.isPlaying())
    }

    @Test
    fun savingWhileRecordingKeepsTheWholeRecording() {
        val create = Robolectric.buildActivity(CreateAffirmationActivity::class.java).setup().get()
        // One click only starts recording. Saving mid-recording still stores a file whose first
        // four bytes are "RIFF", the start of a WAV header.
        create.findViewById<View>(R.id.action_button).performClick()
        create.findViewById<EditText>(R.id.txt_affirmation).setText("I finish what I start")
        create.findViewById<View>(R.id.btn_save_my_affirmation).performClick()
        waitUntil { io { db.myAffirmationsDao().myAffirmationsList }.isNotEmpty() }
        assertEquals("RIFF", String(File(io { db.myAffirmationsDao().myAffirmationsList }.single().path).readBytes().copyOf(4)))
    }
}
