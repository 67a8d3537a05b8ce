/*
 * Relays data-set events to the view's b member: onChanged and onInvalidated first run the
 * DataSetObserver defaults, then call notifyDataSetChanged or notifyDataSetInvalidated on it.
 */
package com.JalroVik;

import android.database.DataSetObserver;

/**
 * Observer for the data set
 *
 */
final class ChooserDataObserver extends DataSetObserver
{
    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView activityChooserView)
    {
        super();
        view = activityChooserView;
    }

    @Override
    public void onChanged()
    {
        super.onChanged();
        view.b.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated()
    {
        super.onInvalidated();
        view.b.notifyDataSetInvalidated();
    }
}
