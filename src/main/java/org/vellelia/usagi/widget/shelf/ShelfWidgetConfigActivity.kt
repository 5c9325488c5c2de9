/*
 * Activity that registers ActivityInjectionListener with class id 3, so creating it sets injected.
 */
package org.vellelia.usagi.widget.shelf

import org.vellelia.usagi.core.ui.BaseActivity
import org.vellelia.usagi.sync.ui.ActivityInjectionListener

class ShelfWidgetConfigActivity : BaseActivity() {
    init {
        addOnContextAvailableListener(ActivityInjectionListener(this, 3))
    }
}

/**
 * Implemented by ActivityComponent, which serves as this activity's injector.
 */
interface ShelfWidgetConfigActivity_GeneratedInjector
