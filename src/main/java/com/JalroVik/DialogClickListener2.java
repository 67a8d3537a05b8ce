/*
 * Any button press on the dialog, whichever button it is, clears the activity's showingTrackInfo
 * flag.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

	final Audio160052 activity;
	
	DialogClickListener2(Audio160052 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

}
