/*
 * Keeps rating-prompt state in the "Ratings" shared preferences: whether the user counts as rated,
 * when they last postponed, how often the home screen opened and when the scroll-session dialog
 * last appeared. Each rating dialog first asks shouldShowIPrompt, and the buttons write their
 * answer back through rateNowAction, maybeLaterAction or setUserRated, so every answer governs
 * later prompts. Constructing with isHome true counts a home opening and may show a dialog at
 * once, so the context must be able to host dialogs.
 */
package com.ixvino.billionaireaffirmations.ui.preferences

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.widget.Toast
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.share_with_friend.ShareWithFriendActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.joda.time.DateTime

class RatingsPreferences(val context: Context, isHome: Boolean = false) {

	private val TAG = "RatingsPreferences>>>"
	private val HAS_RATED = "has_rated"
	private val MAYBE_LATER_CURRENT_TIME = "maybe_later_current_time"
	private val HOME_COUNTER = "home_counter"
	private val SCROLL_PROMPT_DATE = "scroll_prompt_date"
	var prefs: SharedPreferences = context.getSharedPreferences("Ratings", Context.MODE_PRIVATE)
	/**
	 * One editor is shared by all writes, and each write calls apply, which saves asynchronously.
	 */
	var editor: SharedPreferences.Editor = prefs.edit()

	init {
		if (isHome) {
			// The counter is raised before promptAfterOpening reads it, so the third opening moves
			// it from 2 to 3 and 3 % 3 == 0 shows the dialog.
			editor.putInt(HOME_COUNTER, prefs.getInt(HOME_COUNTER, 0) + 1).apply()
			promptAfterOpening()
		}
	}

	fun maybeLaterAction() {
		// Stores the time as a DateTime string that shouldShowIPrompt parses back with
		// DateTime.parse.
		editor.putString(MAYBE_LATER_CURRENT_TIME, DateTime.now().toString()).apply()
	}

	fun rateNowAction() {
		context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
		// The rated flag is set as soon as the store page is launched, whether or not a rating is
		// left, which stops all later rating prompts.
		setUserRated(true)
	}

	fun hasUserRated(): Boolean {
		return prefs.getBoolean(HAS_RATED, false)
	}

	fun setUserRated(hasRated: Boolean) {
		editor.putBoolean(HAS_RATED, hasRated).apply()
	}

	fun promptWhileClosing(function: (Boolean) -> Unit) {
		if (!shouldShowIPrompt()) {
			// The callback gets true both when the prompt is skipped and after either button, but
			// a dismissal without a button never calls it, since the dialog is not made
			// non-cancelable.
			function(true)
			return
		}
		val view = LayoutInflater.from(context).inflate(R.layout.prompt_while_closing, null, false)
		MaterialAlertDialogBuilder(context)
				.setView(view)
				.setPositiveButton("Rate Now") { _, _ ->
					rateNowAction()
					function(true)
				}
				.setNeutralButton("Maybe Later") { _, _ ->
					maybeLaterAction()
					function(true)
				}
				.create()
				.show()
	}

	fun promptAfterOpening() {
		if (!shouldShowIPrompt()) {
			return
		}
		// Only prompt on every third opening of the home screen
		if (prefs.getInt(HOME_COUNTER, 0) % 3 != 0) {
			return
		}

		val view = LayoutInflater.from(context).inflate(R.layout.prompt_after_opening, null, false)

		MaterialAlertDialogBuilder(context)
				.setView(view)
				.setPositiveButton("Rate Now") { _, _ ->
					rateNowAction()
				}
				.setNeutralButton("Maybe Later") { _, _ ->
					maybeLaterAction()
				}
				.create()
				.show()
	}

	fun promptInApp(function: () -> Unit) {
		if (!shouldShowIPrompt()) {
			function()
			return
		}
		// Every dialog in this chain is non-cancelable, so the callback runs only after one of the
		// second-level buttons.
		MaterialAlertDialogBuilder(context)
				.setMessage("Enjoying Billionaire Affirmations?")
				.setPositiveButton("Yes") { _, _ ->
					MaterialAlertDialogBuilder(context)
							.setMessage("How about rating us on the play store, then?")
							.setPositiveButton("Ok, Sure") { _, _ ->
								rateNowAction()
								function()
							}
							.setNeutralButton("No, thanks") { _, _ ->
								maybeLaterAction()
								function()
							}
							.setCancelable(false)
							.create()
							.show()
				}
				.setNeutralButton("Not Really") { _, _ ->
					MaterialAlertDialogBuilder(context)
							.setMessage("Would you mind giving us some feedback?")
							.setPositiveButton("Ok Sure") { _, _ ->
								sendFeedBack()
								// Both answers after "Not Really" mark the user as rated, so a
								// negative answer ends all future rating prompts instead of
								// postponing them.
								setUserRated(true)
								function()
							}
							.setNeutralButton("No, thanks") { _, _ ->
								setUserRated(true)
								function()
							}
							.setCancelable(false)
							.create()
							.show()
				}
				.setCancelable(false)
				.create()
				.show()
	}

	// A "Maybe Later" answer suppresses the prompt for five minutes
	private fun shouldShowIPrompt(): Boolean {
		if (hasUserRated()) {
			return false
		}
		val lastDate = prefs.getString(MAYBE_LATER_CURRENT_TIME, null)
		if (lastDate != null) {
			// Example: postponed at 10:00 gives a target of 10:05, so the check returns false at
			// 10:03 and true at 10:06.
			val targetDate = DateTime.parse(lastDate).plusMinutes(5)
			return if (targetDate.isBeforeNow) {
				true
			} else {
				false
			}
		}
		return true
	}

	fun sendFeedBack() {
		val intent = Intent(Intent.ACTION_SENDTO)
		// ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, while the
		// recipient comes from EXTRA_EMAIL.
		intent.data = Uri.parse("mailto:")
		intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.feedback_email)))
		intent.putExtra(Intent.EXTRA_SUBJECT, "RE: Billionaire Affirmations Feedback")
		intent.putExtra(Intent.EXTRA_TEXT, getPhoneInformation())
		try {
			context.startActivity(intent)
		} catch (e: ActivityNotFoundException) {
			Toast.makeText(context, "No email app found", Toast.LENGTH_SHORT).show()
		}

	}

	/**
	 * Builds the diagnostic footer placed in the feedback email body, below blank lines left for
	 * the user's message.
	 */
	private fun getPhoneInformation(): String {
		val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
		val message = StringBuilder()
		message.append("\n\n\n\n-------------- \n")
				.append("App Name : ").append(packageInfo.versionName).append("\n")
				.append("App Version Code : ").append(packageInfo.versionCode).append("\n")
				.append("Android Version : ").append(Build.VERSION.RELEASE).append("\n")
				.append("Android SDK : ").append(Build.VERSION.SDK_INT).append("\n")
				.append("Model : ").append(Build.MODEL).append("\n")
				.append("Manufacturer : ").append(Build.MANUFACTURER).append("\n")
		return message.toString()
	}

	// Shown at most once per calendar day
	fun promptCompleteScrollSession() {
		val lastDate = prefs.getString(SCROLL_PROMPT_DATE, null)
		// Compares calendar dates, not elapsed time: a value stored at 23:50 yesterday lets the
		// dialog show again at 00:10 today.
		if (lastDate == null || DateTime.parse(lastDate).toLocalDate().isBefore(DateTime.now().toLocalDate())) {
			MaterialAlertDialogBuilder(context)
					.setTitle("Good Job!")
					.setMessage("You have completed your Scroll Session")
					.setPositiveButton("OK Sure") { _, _ ->
					}
					.setNeutralButton("Invite your Friends") { _, _ ->
						context.startActivity(Intent(context, ShareWithFriendActivity::class.java))
					}
					.create()
					.show()
			// The date is saved as soon as the dialog is shown, so a dismissal without tapping
			// still uses up the day's prompt.
			editor.putString(SCROLL_PROMPT_DATE, DateTime.now().toString()).apply()
		}
	}
}
