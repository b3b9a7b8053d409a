/*
 * Runs DeferredAction with several kind numbers against library objects and checks that each lands
 * on the matching library member. Every action is run directly on the test thread, so each effect
 * can be asserted as soon as run returns.
 */
package com.blockbuster.blockbuster

import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.Bundle
import android.os.PersistableBundle
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.N_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.audio.DeferredAction
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import component.LifecycleEventListener
import events.PendingEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.EventDispatcher

@RunWith(RobolectricTestRunner::class)
class LibraryCallbacksTest {
    @Test
    fun callbacksReachTheirLibraryMembers() {
        var retrieved: Typeface? = null
        val fontCallback = object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) { retrieved = typeface }
            override fun onFontRetrievalFailed(reason: Int) {}
        }
        // Kind 6 is expected to pass the typeface to onFontRetrieved.
        DeferredAction(6, fontCallback, Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, retrieved)

        // setupService creates the service and calls onCreate, so it is ready to be handed a job.
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        val parameters = JobParameters(null, null, 1, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null)
        // Kind 16 is expected to finish the given job on the service, which the shadow records.
        DeferredAction(16, service, parameters).run()
        assertTrue(shadowOf(service).isJobFinished)

        val dispatched = ArrayList<PendingEvent>()
        val event = PendingEvent("ended")
        // Kind 99 is expected to hand the event to the dispatcher's listener exactly once.
        DeferredAction(99, EventDispatcher { dispatched.add(it) }, event).run()
        assertEquals(listOf(event), dispatched)

        val fragment = Fragment()
        val holder = N_2(fragment.lifecycle)
        val events = ArrayList<Lifecycle.Event>()
        // Kind 17 registers the listener, so the event below must come after it; the listener
        // records only events reported with this holder as source, which also checks the source
        // passed.
        DeferredAction(17, holder, LifecycleEventListener { from, e -> if (from === holder) events.add(e) }).run()
        (fragment.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        assertEquals(listOf(Lifecycle.Event.ON_CREATE), events)
    }
}
