package com.belrolin.mvp.activity

import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.belrolin.mvp.R
import com.belrolin.mvp.TestBackend
import com.belrolin.mvp.ui.intro.IntroActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = TestBackend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    @Test
    fun withoutLoginOpensIntro() {
        // finishing in onCreate ends the activity there, as on a device
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertEquals(IntroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withLoginShowsWorkspaceNameAndTabs() {
        TestBackend.storeLogin(TestBackend.login(TestBackend.workspace("Acme", "ADMIN", "key-acme")))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Acme", activity.findViewById<TextView>(R.id.tvHomeTitle).text.toString())
        assertEquals(4, activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation).childCount)
    }
}
