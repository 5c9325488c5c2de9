/*
 * Activity that registers ActivityInjectionListener with class id 2, so creating it sets injected.
 */
package org.vellelia.usagi.widget.recent

import org.vellelia.usagi.core.ui.BaseActivity
import org.vellelia.usagi.sync.ui.ActivityInjectionListener

class RecentWidgetConfigActivity : BaseActivity() {
    init {
        addOnContextAvailableListener(ActivityInjectionListener(this, 2))
    }
}

/**
 * Implemented by ActivityComponent, which serves as this activity's injector.
 */
interface RecentWidgetConfigActivity_GeneratedInjector
