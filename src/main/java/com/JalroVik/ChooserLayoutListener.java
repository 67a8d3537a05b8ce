/*
 * Keeps the chooser's list popup in step with the chooser view on every global layout pass. While
 * the popup is marked as showing, a hidden view dismisses it, and a visible view shows it again
 * and reports true to the visibility listener if one is set. Nothing happens when no popup is
 * showing.
 */
package com.JalroVik;

import android.view.ViewTreeObserver;

/**
 * {@link ViewTreeObserver.OnGlobalLayoutListener} which shows or dismisses the
 * showing popup according to the visibility of the chooser view.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    ChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.activityChooserView = activityChooserView;
    }


    @Override
    public final void onGlobalLayout() {
        if (this.activityChooserView.isPopupShowing()) {
            if (! this.activityChooserView.isShown()) {
                this.activityChooserView.getListPopupWindow().dismiss();
            }
            else {
                // This runs on each layout pass while the view is visible, so the listener can
                // hear true many times.
                this.activityChooserView.getListPopupWindow().show();
                if (this.activityChooserView.visibilityListener != null) {
                        activityChooserView.visibilityListener.subUiVisibilityChanged(true);
                }
            }
        }
    }


    final ActivityChooserView activityChooserView;
}
