/*
 * Passes each data-set change on to its ActivityChooserView through
 * ActivityChooserView.access$2800, after the base DataSetObserver handling.
 */
package com.JalroVik;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView chooser;

    ChooserDataObserver2(final ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.access$2800(this.chooser);
    }
}
