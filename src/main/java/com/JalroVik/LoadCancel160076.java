/*
 * When its dialog is cancelled, this stops the running info task with interruption allowed, clears
 * infoTask and pendingItem, and removes dialog 3. With no task running it does nothing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class LoadCancel160076 implements DialogInterface.OnCancelListener {
    final Audio160076 audio;
    
    LoadCancel160076(final Audio160076 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
