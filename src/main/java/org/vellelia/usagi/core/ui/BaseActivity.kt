package org.vellelia.usagi.core.ui

import androidx.activity.ComponentActivity

/**
 * Base of the app's activities: each subclass registers an ActivityInjectionListener with its class
 * id, which sets [injected] once it has taken the activity's injector from [generatedComponent].
 */
abstract class BaseActivity : ComponentActivity() {
    @JvmField
    var injected = false

    fun generatedComponent(): Any = ActivityComponent
}
