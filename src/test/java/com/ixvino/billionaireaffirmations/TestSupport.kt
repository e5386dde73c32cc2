package com.ixvino.billionaireaffirmations

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.ixvino.billionaireaffirmations.ui.database.BillionaireAffirmationDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

import java.io.Closeable
import java.io.File
import java.lang.reflect.Modifier
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

import kotlin.concurrent.thread

/**
 * Starts the server stand-in (stubs/server) on BASE_URL's default port once for the test run.
 */
object TestServer {

    private var process: Process? = null
    private val data: File by lazy { Files.createTempDirectory("affirmations-server").toFile() }

    fun start() {
        if (isUp()) return
        val process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "8765", "--data", data.path)
            .redirectOutput(File("target/test-server.log")).redirectErrorStream(true).start()
        this.process = process
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val end = System.currentTimeMillis() + 20000
        while (!isUp()) {
            check(System.currentTimeMillis() < end) { "server stand-in did not start" }
            Thread.sleep(100)
        }
    }

    /** Stops the server that this run started, as a server that cannot be reached. */
    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }

    private fun isUp() = try {
        Socket("127.0.0.1", 8765).close()
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Takes the server stand-in's port for one test: it answers every request with the body, or, with
 * none, holds each request unanswered until it is closed, which then breaks them.
 */
fun fakeServer(body: String? = null): Closeable {
    TestServer.stop()
    val server = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress(8765))
    }
    val answering = body?.let {
        thread(isDaemon = true) {
            while (true) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                socket.use {
                    val request = it.getInputStream().bufferedReader()
                    while (!request.readLine().isNullOrEmpty()) continue
                    it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.length}\r\nConnection: close\r\n\r\n$body".toByteArray())
                }
            }
        }
    }
    // The port is free again only once the answering thread has left accept.
    return Closeable {
        server.close()
        answering?.join()
    }
}

/**
 * Runs the main looper until the condition holds, for work that other threads hand back to it.
 */
fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** Runs the main looper for half a second, for answers that change nothing on screen. */
fun idleAWhile() = repeat(25) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(20)
}

val app: Application get() = RuntimeEnvironment.getApplication()

val db: BillionaireAffirmationDatabase get() = BillionaireAffirmationDatabase.getInstance(app)

/** Runs the block off the main thread, as Room wants, and hands back its result. */
fun <T> io(block: () -> T): T {
    var result: Result<T>? = null
    val worker = Thread { result = runCatching(block) }
    worker.start()
    worker.join()
    return result!!.getOrThrow()
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** The showing dialog that says the text. */
fun dialogWith(text: String): Dialog =
    ShadowDialog.getShownDialogs().last { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(text) } }

/** Waits until a showing dialog says the text, for dialogs that come after work on other threads. */
fun awaitDialogWith(text: String): Dialog {
    var dialog: Dialog? = null
    waitUntil {
        dialog = runCatching { dialogWith(text) }.getOrNull()
        dialog != null
    }
    return dialog!!
}

/** Clicks the dialog's button and runs what the click posts. */
fun Dialog.press(which: Int) {
    (this as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lays the list out and gives its rows. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Picks the item of the (appcompat) popup menu that the click opened, from its shown list. */
fun chooseInPopup(itemId: Int) {
    shadowOf(Looper.getMainLooper()).idle()
    val list = allViews(shadowOf(app).latestPopupWindow.contentView).filterIsInstance<ListView>().first()
    val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
    list.performItemClick(null, position, list.adapter.getItemId(position))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A recording file that the host's MediaPlayer can play, as a device's would. */
fun recording(name: String, millis: Int = 2000): String {
    val file = File(app.getExternalFilesDir(null), name)
    file.parentFile!!.mkdirs()
    file.writeBytes(ByteArray(64))
    playable(file.path, millis)
    return file.path
}

fun playable(path: String, millis: Int = 2000) {
    val info = ShadowMediaPlayer.MediaInfo(millis, 0)
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info)
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(File(path))), info)
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Sets the app's cached purchase state to paid: the one place where tests lift the premium check. */
fun setPaid() {
    app.getSharedPreferences("Payment", 0).edit().putBoolean("has_access", true).commit()
}

/**
 * Creates each content provider that the package declares, as a device does when the app's process
 * starts; Robolectric only registers them until a resolver first asks for the authority.
 */
fun startProviders() = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
    .forEach { app.contentResolver.acquireContentProviderClient(it.authority)!!.close() }

fun launchHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** Switches the home screen's bottom navigation to the tab and waits for the tab's view. */
fun HomeActivity.showTab(tab: Int, view: Int): HomeActivity {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
    waitUntil { findViewById<View>(view) != null }
    return this
}

/** Names of the activities that the activity started since the last call, oldest first. */
fun startedScreens(activity: Activity): List<String?> =
    generateSequence { shadowOf(activity).nextStartedActivity }.map { it.className() }.toList().reversed()

/** Waits until the activity has started the screen, skipping others (such as the permission one), and gives its intent. */
fun awaitStarted(activity: Activity, screen: Class<*>): Intent {
    var found: Intent? = null
    waitUntil {
        found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.className() == screen.name }
        found != null
    }
    return found!!
}

fun allViews(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

/** All texts under the view, to find what a screen or dialog says. */
fun texts(view: View): List<String> = allViews(view).filterIsInstance<TextView>().map { it.text.toString() }

fun Intent.className(): String? = component?.className

/** Drops the singletons that the class keeps of itself, so that the next test's application makes new ones. */
private fun dropSingletons(className: String) {
    val type = Class.forName(className)
    type.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == type }.forEach {
        it.isAccessible = true
        it.set(null, null)
    }
}

/**
 * Each test gets a new application; the singletons of the one before (the database, the sign-in
 * library's remembered account, the file provider's roots) are dropped, the providers are started and the server stand-in is up.
 */
abstract class AppTest {

    @Before
    fun freshDatabaseAndServer() {
        dropSingletons(BillionaireAffirmationDatabase::class.java.name)
        dropSingletons("com.google.android.gms.auth.api.signin.internal.Storage")
        dropSingletons("com.google.android.gms.auth.api.signin.internal.zzp")
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
        startProviders()
        TestServer.start()
    }
}
