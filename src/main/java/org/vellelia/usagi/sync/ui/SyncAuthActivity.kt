/*
 * Activity that registers ActivityInjectionListener with class id 0, so creating it sets injected.
 */
package org.vellelia.usagi.sync.ui

import org.vellelia.usagi.core.ui.BaseActivity

class SyncAuthActivity : BaseActivity() {
    init {
        addOnContextAvailableListener(ActivityInjectionListener(this, 0))
    }
}

interface SyncAuthActivity_GeneratedInjector
