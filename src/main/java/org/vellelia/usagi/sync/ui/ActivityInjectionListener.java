/*
 * Runs once per activity instance when that activity's context becomes available: it marks the
 * activity injected and casts its generated component to that activity's generated injector type.
 * The constructor stores the owning activity and an integer id. onContextAvailable switches on the
 * id to pick the concrete activity class to cast the owner to. Each branch reads and sets the
 * activity's own injected flag, so later callbacks on the same activity do nothing.
 */
package org.vellelia.usagi.sync.ui;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;

import org.vellelia.usagi.core.ui.BaseActivity;
import org.vellelia.usagi.tracker.ui.debug.TrackerDebugActivity;
import org.vellelia.usagi.tracker.ui.debug.TrackerDebugActivity_GeneratedInjector;
import org.vellelia.usagi.widget.recent.RecentWidgetConfigActivity;
import org.vellelia.usagi.widget.recent.RecentWidgetConfigActivity_GeneratedInjector;
import org.vellelia.usagi.widget.shelf.ShelfWidgetConfigActivity;
import org.vellelia.usagi.widget.shelf.ShelfWidgetConfigActivity_GeneratedInjector;

/**
 * Runs the one-time Hilt injection for the owning activity, chosen by class id.
 */
public final class ActivityInjectionListener implements OnContextAvailableListener {
   /**
    * Selects the branch: 0, 1 and 2 each map to one activity class, and any other value, including
    * a negative one, takes the default branch.
    */
   public final int classId;
   /**
    * Must be an instance of the class that classId selects, or the cast in onContextAvailable
    * throws ClassCastException.
    */
   public final BaseActivity owner;

   public ActivityInjectionListener(BaseActivity owner, int classId) {
      this.classId = classId;
      this.owner = owner;
   }

   @Override
   public void onContextAvailable(Context context) {
      switch (this.classId) {
         case 0:
            SyncAuthActivity syncAuthActivity = (SyncAuthActivity) this.owner;
            // The flag is set before the cast, so a second callback on the same activity finds it
            // true and returns at once.
            if (!syncAuthActivity.injected) {
               syncAuthActivity.injected = true;
               ((SyncAuthActivity_GeneratedInjector) syncAuthActivity.generatedComponent()).getClass();
            }
            return;
         case 1:
            TrackerDebugActivity trackerDebugActivity = (TrackerDebugActivity) this.owner;
            if (!trackerDebugActivity.injected) {
               trackerDebugActivity.injected = true;
               ((TrackerDebugActivity_GeneratedInjector) trackerDebugActivity.generatedComponent()).getClass();
            }
            return;
         case 2:
            RecentWidgetConfigActivity recentWidgetConfigActivity = (RecentWidgetConfigActivity) this.owner;
            if (!recentWidgetConfigActivity.injected) {
               recentWidgetConfigActivity.injected = true;
               ((RecentWidgetConfigActivity_GeneratedInjector) recentWidgetConfigActivity.generatedComponent()).getClass();
            }
            return;
         // For example, classId 3 and classId 7 both land here and treat owner as a
         // ShelfWidgetConfigActivity.
         default:
            ShelfWidgetConfigActivity shelfWidgetConfigActivity = (ShelfWidgetConfigActivity) this.owner;
            if (!shelfWidgetConfigActivity.injected) {
               shelfWidgetConfigActivity.injected = true;
               ((ShelfWidgetConfigActivity_GeneratedInjector) shelfWidgetConfigActivity.generatedComponent()).getClass();
            }
            return;
      }
   }
}
