/*
 * Checks that creating each activity sets injected, and that a listener given another activity's
 * class id fails.
 */
package org.vellelia.usagi.sync.ui

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.vellelia.usagi.tracker.ui.debug.TrackerDebugActivity
import org.vellelia.usagi.widget.recent.RecentWidgetConfigActivity
import org.vellelia.usagi.widget.shelf.ShelfWidgetConfigActivity

@RunWith(RobolectricTestRunner::class)
class ActivityStartTest {
    @Test
    fun eachActivityStartsInjected() {
        for (type in listOf(
            SyncAuthActivity::class.java,
            TrackerDebugActivity::class.java,
            RecentWidgetConfigActivity::class.java,
            ShelfWidgetConfigActivity::class.java,
        )) {
            // The type's simple name is the assertion message, naming the activity that failed.
            assertTrue(type.simpleName, Robolectric.buildActivity(type).create().get().injected)
        }
    }

    @Test(expected = ClassCastException::class)
    fun idOfAnotherActivityThrows() {
        // get() without create(), so the activity's own listener hasn't run.
        val activity = Robolectric.buildActivity(SyncAuthActivity::class.java).get()
        // Id 1 belongs to TrackerDebugActivity; given SyncAuthActivity, the listener throws
        // ClassCastException.
        ActivityInjectionListener(activity, 1).onContextAvailable(activity)
    }
}
