package com.JalroVik;

final class PrepareTrackLoadRunnable implements Runnable
{
    final AudioItem item;
    final StreamInfo result;
    final Audio160060 activity;
    
    PrepareTrackLoadRunnable(Audio160060 activity, AudioItem item, StreamInfo result) {
        super();
        this.activity = activity;
        this.item = item;
        this.result = result;
    }
    
    /**
     * Replaces dialog 3 with info dialog 2: info is filled and the scroll reset before showDialog.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.applyTrackInfo(this.item, this.result);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
