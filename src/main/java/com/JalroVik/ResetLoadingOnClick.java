/*
 * Click listener that clears showingTrackInfo for any button pressed. The which argument is
 * ignored.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
	
	final Audio160057 activity;
	
	ResetLoadingOnClick(Audio160057 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
