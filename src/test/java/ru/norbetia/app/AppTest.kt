package ru.norbetia.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ServiceController
import ru.norbetia.shared.FrontDeskStore
import ru.norbetia.shared.Prefs

/** Runs the app from MainActivity against a fresh stand-in; the test plays the system's part for services. */
@Config(qualifiers = "w400dp-h1000dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    lateinit var server: StandIn
    var scenario: ActivityScenario<MainActivity>? = null
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private val services = mutableMapOf<String, ServiceController<*>>()

    @Before
    fun startStandIn() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        FrontDeskStore.reset()
        server = StandIn.start()
        Prefs.serverUrl = server.url
    }

    @After
    fun stopAll() {
        scenario?.close()
        services.values.forEach { it.destroy() }
        server.stop()
    }

    /** Launches the app as this user, already connected (null token: on the Connect screen). */
    fun launch(token: String? = "MASTER-1", role: String = "master") {
        if (token != null) { Prefs.token = token; Prefs.role = role }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    /** Delivers the service intents the app sent, as the system would. */
    fun runServices() {
        val shadow = shadowOf(app)
        while (true) {
            val intent: Intent = shadow.nextStartedService ?: break
            val cls = intent.component!!.className
            val ctl = services.getOrPut(cls) {
                when (cls) {
                    RecorderService::class.java.name -> Robolectric.buildService(RecorderService::class.java).create()
                    else -> Robolectric.buildService(DutyService::class.java).create()
                }
            }
            ctl.withIntent(intent).startCommand(0, 1)
        }
        compose.waitForIdle()
    }

    fun text(t: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onNodeWithText(t, substring = substring, useUnmergedTree = true)

    fun click(t: String, substring: Boolean = false) { text(t, substring).performClick(); compose.waitForIdle() }

    /** Waits (real time) for a network answer to show up on screen. */
    fun await(t: String, substring: Boolean = false) {
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText(t, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
