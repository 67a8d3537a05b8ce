package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ringtone-related events.
 */
public class Audio160063$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Create a {@link Audio160063$SetRingtoneReceiver}
     * for an {@link Audio160063}.
     * @param anActivity The {@link Audio160063}
     * to update.
     */
    public Audio160063$SetRingtoneReceiver(Audio160063 anActivity) {
        super();
        // The receiver keeps the activity for its lifetime. onStart registers it for the
        // RINGTONE_SET and ERROR actions.
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared against both registered actions, but neither result changes any
        // state.
        String action = intent.getAction();
        if (!"com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.JalroVik.SetRingtoneService.ERROR".equals(action);
        }
    }

/**
 * The activity object.
 */
final Audio160063 activity;

}
