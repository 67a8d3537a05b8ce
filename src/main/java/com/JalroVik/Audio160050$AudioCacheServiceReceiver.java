/*
 * A broadcast receiver holding an Audio160050 reference; its onReceive reads that reference and
 * changes no state.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160050$AudioCacheServiceReceiver extends BroadcastReceiver{
  Audio160050 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  	final Audio160050 activity = this.activity;
  }
}
