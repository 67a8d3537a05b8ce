/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio160052 activity;
	
	DialogCancelListener2(Audio160052 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

}
