/*
 * Activity that registers ActivityInjectionListener with its own class id, 1; a listener given
 * another activity's id throws instead.
 */
package org.vellelia.usagi.tracker.ui.debug

import org.vellelia.usagi.core.ui.BaseActivity
import org.vellelia.usagi.sync.ui.ActivityInjectionListener

class TrackerDebugActivity : BaseActivity() {
    init {
        addOnContextAvailableListener(ActivityInjectionListener(this, 1))
    }
}

interface TrackerDebugActivity_GeneratedInjector
