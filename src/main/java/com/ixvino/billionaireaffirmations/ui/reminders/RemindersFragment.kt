/*
 * Builds the reminders screen from two lists, reminder times and notifications, and each list is
 * fed by a database LiveData query. The observers swap each adapter's list and show an empty-state
 * layout when a query returns nothing. One button opens a dialog to add a morning reminder, and
 * another opens the app's store page. initReviews starts a review request when the view is created
 * and keeps any result in reviewInfo.
 */
package com.ixvino.billionaireaffirmations.ui.reminders

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTimeAdapter
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTimeDialog
import com.ixvino.billionaireaffirmations.ui.reminders.time.RemainderTimeType
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

class RemindersFragment : Fragment() {

    private val list = ArrayList<Notification>()
    private val TAG = "RemindersFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_reminders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both empty-state layouts start hidden, so they appear only after an observer reports an
        // empty result.
        view.findViewById<LinearLayout>(R.id.empty_reminders).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.empty_notification).visibility = View.GONE
        // notificationRv is lateinit and must be set here before the adapter is attached to it.
        notificationRv = view.findViewById(R.id.notification_rv)

        initReviews()

        // The adapter starts with an empty list and gets its rows only from the observer below.
        val notificationAdapter = NotificationAdapter(requireActivity())
        notificationRv.adapter = notificationAdapter

        val remainderTimeAdapter = RemainderTimeAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_morning_remainder).adapter = remainderTimeAdapter

        // Reminder times
        BillionaireAffirmationDatabase.getInstance(requireContext())!!.remainderTimeDao()
            .remainderTimeListLive.observe(viewLifecycleOwner, Observer {
                // An empty result gets a fresh list and turns the placeholder on. A non-empty
                // result turns it off again.
                if (it.isEmpty()) {
                    remainderTimeAdapter.changeList(ArrayList())
                    view.findViewById<LinearLayout>(R.id.empty_reminders).visibility = View.VISIBLE
                } else {
                    // toMutableList copies the query result, because changeList expects a
                    // MutableList.
                    remainderTimeAdapter.changeList(it.toMutableList())
                    view.findViewById<LinearLayout>(R.id.empty_reminders).visibility = View.GONE
                }
            })

        // Notifications
        BillionaireAffirmationDatabase.getInstance(requireContext())!!.notificationsDao()
            .notificationListLive.observe(viewLifecycleOwner, Observer {
                // A row deleted with the adapter's close button leaves the screen only when this
                // observer receives the new query result.
                if (it.isEmpty()) {
                    notificationAdapter.changeList(ArrayList())
                    view.findViewById<LinearLayout>(R.id.empty_notification).visibility = View.VISIBLE
                } else {
                    notificationAdapter.changeList(it.toMutableList())
                    view.findViewById<LinearLayout>(R.id.empty_notification).visibility = View.GONE
                }
            })


        requireView().findViewById<MaterialButton>(R.id.rv_morning_remainder_add).setOnClickListener {
            RemainderTimeDialog(requireActivity(), RemainderTimeType.MORNING)
        }

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.btn_ask_for_rating).setOnClickListener {
            askForReview()
        }
    }

    lateinit var notificationRv: RecyclerView
    /**
     * Assigned in initReviews, which runs before any click can use it.
     */
    lateinit var manager: ReviewManager
    /**
     * Stays null until the review request succeeds. A failed request leaves it null.
     */
    var reviewInfo: ReviewInfo? = null

    /**
     * requestReviewFlow is asynchronous, so reviewInfo is filled later, in the completion
     * listener.
     */
    private fun initReviews() {
        manager = ReviewManagerFactory.create(requireActivity())
        val managerInfoTask = manager.requestReviewFlow()
        managerInfoTask.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                reviewInfo = request.result
            }
        }
    }

    /**
     * Builds the store URL from the package name, so a package "a.b.c" opens the URL ending in
     * "?id=a.b.c" with ACTION_VIEW.
     */
    private fun askForReview() {
        val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().packageName)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
