package com.JalroVik;

final class PrepareTrackRunnable implements Runnable
{
    final AudioItem item;
    final StreamInfo result;
    final Audio160059 activity;
    
    PrepareTrackRunnable(Audio160059 activity, AudioItem item, StreamInfo result) {
        super();
        this.activity = activity;
        this.item = item;
        this.result = result;
    }
    
    /**
     * Replaces dialog 3 with info dialog 2: info is posted and prepared before showDialog, and the
     * item's load starts last.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio160059.postTrackInfo(this.activity, this.item, this.result);
        Audio160059.prepareTrackInfoDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio160059.startItemLoad(this.activity, this.item.getKey());
    }
}
