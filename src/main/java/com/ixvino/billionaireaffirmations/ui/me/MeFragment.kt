/*
 * Shows the Google account on a profile screen and lets the user sign in, sign out and open backup
 * and restore behind a premium check. onCreate builds the sign-in client that signIn and signOut
 * then use, and onViewCreated stores the root view that every later UI update reads. A fresh
 * sign-in is first posted to a server, and the account view appears only once the server answers;
 * a failure offers a retry or signs the user out. The account view also shows counts of saved
 * recordings and of reminder times.
 */
package com.ixvino.billionaireaffirmations.ui.me

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.ixvino.billionaireaffirmations.R
import com.ixvino.billionaireaffirmations.ui.BASE_URL
import com.ixvino.billionaireaffirmations.ui.backup_and_restore.BackUpAndRestoreActivity
import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.ixvino.billionaireaffirmations.ui.home.affirmation.AffirmationPreferences
import com.ixvino.billionaireaffirmations.ui.preferences.PaymentPreferences
import com.github.florent37.inlineactivityresult.kotlin.startForResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import kotlin.concurrent.thread

class MeFragment : Fragment() {
    /**
     * Set in onViewCreated; updateUI and the count methods read it, so calling them before that
     * point throws because it is lateinit.
     */
    private lateinit var rootView: View
    private val TAG = "MeFragment"
    /**
     * Built in onCreate, which runs before any view exists; signIn and signOut dereference it with
     * !! and depend on that order.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .requestId()
            .build()
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return  inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // Gives the account cached from an earlier session, or null, so the screen opens in the
        // right state without contacting the server.
        val account = GoogleSignIn.getLastSignedInAccount(requireContext())
        updateUI(account)
        rootView.findViewById<SignInButton>(R.id.sign_in_button).apply {
            setSize(SignInButton.SIZE_STANDARD)
            setOnClickListener {
                signIn()
            }
        }

        rootView.findViewById<Button>(R.id.sign_out_button).setOnClickListener { signOut() }

        rootView.findViewById<CardView>(R.id.card_backup_and_restore).setOnClickListener {
            // The backup screen starts only when the access callback passes true; on false nothing
            // happens here.
            PaymentPreferences(requireContext()).checkAccess(
                message = "This is a premium feature. Upgrade now to back up your recordings and affirmations."
            ) {
                if (it) startActivity(
                    Intent(
                        requireContext(),
                        BackUpAndRestoreActivity::class.java
                    )
                )
            }
        }
    }

    fun signOut() {
        // The screen switches to signed-out only when the sign-out task completes, and the
        // listener is scoped to the hosting activity.
        mGoogleSignInClient!!.signOut()
            .addOnCompleteListener(requireActivity(),
                OnCompleteListener<Void?> {
                    updateUI(null)
                })
    }

    private fun signIn() {
        val signInIntent = mGoogleSignInClient!!.signInIntent

        // The lambda gets the sign-in activity's result and turns its data into a task for
        // handleSignInResult.
        startForResult(signInIntent){
            val task = GoogleSignIn.getSignedInAccountFromIntent(it.data)
            handleSignInResult(task)
        }
    }


    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
        try {
            // A failed sign-in is thrown here as ApiException and handled below by showing the
            // signed-out state.
            val account = completedTask.getResult(ApiException::class.java)
            // The UI is not updated yet; it changes only after the server responds.
            sendAccountToServer(account)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            updateUI(null)
        }
    }

    fun sendAccountToServer(account: GoogleSignInAccount?) {
        Log.d(TAG, "sendAccountToServer: " + account?.email)
        Log.d(TAG, "sendAccountToServer: " + account?.displayName)
        Log.d(TAG, "sendAccountToServer: " + account?.id)
        // Sends the account id, name, email and photo URL as form fields; the photo Uri is turned
        // into a string first.
        AndroidNetworking.post(BASE_URL + "save_user.php")
            .addBodyParameter("id", account?.id)
            .addBodyParameter("names", account?.displayName)
            .addBodyParameter("email", account?.email)
            .addBodyParameter("picture", account?.photoUrl?.toString())
            .build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(response: String) {
                    Log.d(TAG, "onResponse: $response")
                    // The answer may come after the user has left this tab.
                    if (isAdded) updateUI(account)
                }

                override fun onError(anError: ANError?) {
                    Log.e(TAG, "onError: " + anError?.message)
                    Log.e(TAG, "onError: " + anError?.errorCode)
                    // requireContext would throw once the fragment is detached, so the dialog is
                    // skipped in that case.
                    if (!isAdded) return
                    // The dialog cannot be dismissed, so the user must pick: Try Again repeats the
                    // whole post with the same account, and that can happen again on each failure;
                    // Cancel signs out, which resets the screen through signOut's listener.
                    AlertDialog.Builder(requireContext())
                        .setMessage("No Internet Connection")
                        .setPositiveButton(
                            "Try Again"
                        ) { _: DialogInterface, _: Int -> sendAccountToServer(account) }
                        .setNegativeButton(
                            "Cancel"
                        ) { _: DialogInterface, _: Int ->
                            signOut()
                        }
                        .setCancelable(false)
                        .create()
                        .show()
                }
            })
    }

    fun updateUI(acct: GoogleSignInAccount?) {
        // The two containers are set in opposite ways, so exactly one of them is visible for any
        // account value.
        rootView.findViewById<LinearLayout>(R.id.container_account_logged_in).visibility = if (acct == null) View.GONE else View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.container_account_not_logged_in).visibility = if (acct == null) View.VISIBLE else View.GONE
        if (acct != null) {
            val personName = acct.displayName
            val personEmail = acct.email
            val personPhoto = acct.photoUrl
            rootView.findViewById<TextView>(R.id.account_email).text = personEmail
            rootView.findViewById<TextView>(R.id.account_name).text = personName
            if (personPhoto != null) {
                // Without a photo, a bundled drawable replaces whatever image an earlier account
                // left in the view.
                Picasso.get().load(personPhoto).into(rootView.findViewById<RoundedImageView>(R.id.account_picture))
            } else rootView.findViewById<RoundedImageView>(R.id.account_picture).setImageResource(R.drawable.icon_ii)
            // Counts are refreshed only when an account is shown.
            displayCountingValues()
        }
    }

    private fun displayCountingValues() {
        // Counts every entry in the affirmation preferences store, so three stored keys show "3".
        rootView.findViewById<TextView>(R.id.number_of_recordings).text = AffirmationPreferences(requireContext()).prefs.all.size.toString()
        // The reminder count is read from the database off the main thread
        val context = requireContext()
        thread {
            val timeList = BillionaireAffirmationDatabase.getInstance(context)?.remainderTimeDao()?.remainderTimeList
            // If the database or its DAO is null, the size is null and the text becomes "null".
            val size = timeList?.size.toString()
            // Views are touched only on the main thread; if the fragment has no activity anymore,
            // the update is skipped.
            activity?.runOnUiThread { rootView.findViewById<TextView>(R.id.number_of_remainders).text = size }
        }
    }
}
