package org.vellelia.usagi.core.ui

import org.vellelia.usagi.sync.ui.SyncAuthActivity_GeneratedInjector
import org.vellelia.usagi.tracker.ui.debug.TrackerDebugActivity_GeneratedInjector
import org.vellelia.usagi.widget.recent.RecentWidgetConfigActivity_GeneratedInjector
import org.vellelia.usagi.widget.shelf.ShelfWidgetConfigActivity_GeneratedInjector

/**
 * The injector of every activity; they have nothing to inject yet.
 */
object ActivityComponent :
    SyncAuthActivity_GeneratedInjector,
    TrackerDebugActivity_GeneratedInjector,
    RecentWidgetConfigActivity_GeneratedInjector,
    ShelfWidgetConfigActivity_GeneratedInjector
