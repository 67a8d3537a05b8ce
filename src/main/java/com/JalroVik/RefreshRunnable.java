/*
 * Refreshes the controller's owner by updating its list first and its state second.
 */
package com.JalroVik;

/**
 * Runnable that refreshes the controller's owner.
 */
final class RefreshRunnable implements Runnable {

    final PlaybackController controller;

    RefreshRunnable(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.owner.updateList();
        controller.owner.updateState();
    }

}
