/*
 * On dialog cancel, interrupts the running metadata task, drops it and the pending track, and
 * removes dialog 3.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    final Audio160062 owner;

    CancelTaskListener3(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        // With no task running, the cancel does nothing here and dialog 3 is not removed.
        if (owner.metadataTask != null) {
            owner.metadataTask.cancel(true);
            owner.metadataTask = null;
            owner.pendingTrack = null;
            owner.removeDialog(3);
        }
    }
}
