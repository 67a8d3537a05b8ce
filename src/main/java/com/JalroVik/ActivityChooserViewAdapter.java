/*
 * Turns an IntentTargetHistory into list rows. There is one row per activity, up to
 * maxActivityCount, and the default activity can be left out. An optional footer row comes last.
 * Each setter calls notifyDataSetChanged only when its value really changes. getCount,
 * getItemViewType, getItem and getView share the same settings, so a position maps to the same
 * activity in each of them. The model must be set before the list asks for counts or items,
 * because those methods call it without a null check.
 */
package com.JalroVik;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserViewAdapter extends BaseAdapter {
	
	/**
	 * Owning chooser view. Rows are inflated with its context, and its shown state decides whether
	 * the model observer is swapped.
	 */
	final ActivityChooserView activityChooserView;
	
	/**
	 * Used only by measureContentWidth, so that every activity is counted while rows are measured.
	 */
	private static final int MAX_ACTIVITY_COUNT_UNLIMITED = Integer.MAX_VALUE;
	/**
	 * Example: with 6 activities and this cap of 4, getCount gives 4, or 5 with the footer.
	 */
	private static final int MAX_ACTIVITY_COUNT_DEFAULT = 4;
	/**
	 * These type numbers come from getItemViewType; getItem and getView throw
	 * IllegalArgumentException for any other value.
	 */
	private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;
	private static final int ITEM_VIEW_TYPE_FOOTER = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = 3;
	
	private IntentTargetHistory dataModel;
	private int maxActivityCount = MAX_ACTIVITY_COUNT_DEFAULT;
	/**
	 * When false and the model has a default activity, that activity drops out of the rows and the
	 * row indexes shift by one.
	 */
	private boolean showDefaultActivity = true;
	private boolean highlightDefaultActivity;
	private boolean showFooter;
	
	
	private ActivityChooserViewAdapter(final ActivityChooserView activityChooserView) {
		this.activityChooserView = activityChooserView;
	}

	
	/**
	 * Package-visible entry point; the byte argument is ignored and the call delegates to the
	 * private constructor.
	 */
	ActivityChooserViewAdapter(final ActivityChooserView activityChooserView, final byte unused) {
		this(activityChooserView);
	}

	
	public final void setMaxActivityCount(final int maxCount) {
		if (this.maxActivityCount != maxCount) {
			this.maxActivityCount = maxCount;
			this.notifyDataSetChanged();
		}
	}

	
	/**
	 * The old model is read through the chooser view's b, not this adapter's field, and the
	 * observer is swapped only while the view is shown.
	 */
	public final void setDataModel(final IntentTargetHistory dataModel) {
        final IntentTargetHistory oldDataModel = this.activityChooserView.b.dataModel;
        
		if (oldDataModel != null && this.activityChooserView.isShown()) {
			try {
                // An IllegalStateException from unregistering is swallowed, so the new model is
                // still stored and registered.
                oldDataModel.unregisterObserver(this.activityChooserView.k);
			}
			catch (IllegalStateException e) {
			}
		}
		
		this.dataModel = dataModel;
		
		if (dataModel != null && this.activityChooserView.isShown()) {
			dataModel.registerObserver(this.activityChooserView.k);
		}
		
		// Notifies even when the same model is set again, so the rows always rebuild.
		this.notifyDataSetChanged();
	}

	
	public final void setShowFooter(boolean isShown) {
		if (this.showFooter != isShown) {
			this.showFooter = isShown;
			this.notifyDataSetChanged();
		}
	}
	
	
	public final void setShowDefaultActivity(final boolean defaultShown, final boolean highlighted) {
		if ((this.showDefaultActivity != defaultShown) || (this.highlightDefaultActivity != highlighted)) {
			this.showDefaultActivity = defaultShown;
			this.highlightDefaultActivity = highlighted;
			this.notifyDataSetChanged();
		}
	}
	

	/**
	 * Delegates to the model and throws NullPointerException if no model has been set.
	 */
	public final ResolveInfo getDefaultActivity() {
		return this.dataModel.getDefaultActivity();
	}
	
	
	public final int getActivityCount() {
		return this.dataModel.getActivityCount();
	}
	
	
	public final int getMaxActivityCount() {
		return this.maxActivityCount;
	}
	
	
	public final IntentTargetHistory getDataModel() {
		return this.dataModel;
	}
	
	
	public final boolean showsDefaultActivity() {
		return this.showDefaultActivity;
	}
	
	
	/**
	 * Worked example: 5 activities with a default, default hidden, cap 4, footer on gives 5-1=4,
	 * then min(4,4)=4, then plus 1 for the footer = 5.
	 */
	@Override
	public final int getCount() {
		int count = 0;
        int activityCount = this.dataModel.getActivityCount();
        
		// A hidden default is subtracted only if the model actually reports one; otherwise nothing
		// is skipped.
		if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
			activityCount--;
		}
        
		count = Math.min(activityCount, this.maxActivityCount);
        
		if (this.showFooter) {
			count++;
		}
        
        return count;
	}

	
	@Override
	public final Object getItem(final int position) {
        Object item = null;
        
        switch (this.getItemViewType(position)) {
        case ITEM_VIEW_TYPE_ACTIVITY:
            // Skip the default activity when it is not listed.
            int index = position;
            // With the default hidden, row 0 reads model index 1, so the rows skip model index 0.
            if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
                ++index;
            }
            
            item = this.dataModel.getActivity(index);
            break;
        
        case ITEM_VIEW_TYPE_FOOTER:
            // The footer row has no activity behind it.
            item = null;
            break;
        
        default: {
            throw new IllegalArgumentException();
        }
        }
        
		return item;
	}
	
	
	@Override
	public final long getItemId(final int position) {
		// The id is just the position, so ids change whenever rows shift.
		return position;
	}
	
	
	@Override
	public final int getItemViewType(final int position) {
        int viewType = 0;
        
		// Only the last position can be the footer, and only while showFooter is set; this calls
		// getCount, which queries the model each time.
		if (this.showFooter && position == this.getCount() - 1) {
			viewType = ITEM_VIEW_TYPE_FOOTER;
		}
		else {
			viewType = ITEM_VIEW_TYPE_ACTIVITY;
		}
        
		return viewType;
	}
	
	
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View newView = null;
        
		switch (this.getItemViewType(position)) {
        case ITEM_VIEW_TYPE_FOOTER:
            // The footer view is marked by the id 1.
            if (convertView == null || convertView.getId() != 1) {
                // The footer uses the same layout as activity rows and differs only in its id and
                // title text.
                LayoutInflater inflater = LayoutInflater.from(this.activityChooserView.getContext());
                int resourceLayout = R.layout.abs__activity_chooser_view_list_item;
                newView = inflater.inflate(resourceLayout, parent, false);
                newView.setId(ITEM_VIEW_TYPE_FOOTER);
                
                TextView footerTitle = (TextView) newView.findViewById(R.id.abs__title);
                Context context = this.activityChooserView.s;
                int resourceText = R.string.activity_chooser_view_see_all;
                String footerText = context.getString(resourceText);
                
                footerTitle.setText(footerText);
            }
            else {
                newView = convertView;
            }
            break;
		
		case ITEM_VIEW_TYPE_ACTIVITY:
            // A recycled view is reused only when its id equals R.id.abs__list_item; any other
            // view causes a fresh inflate.
            if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                LayoutInflater inflater = LayoutInflater.from(this.activityChooserView.getContext());
                int resourceLayout = R.layout.abs__activity_chooser_view_list_item;
                newView = inflater.inflate(resourceLayout, parent, false);
            }
            else {
                newView = convertView;
            }
            
            // Icon and label are loaded again through the package manager on every bind, not
            // cached.
            PackageManager packageManager = this.activityChooserView.s.getPackageManager();
            
			ImageView iconView = (ImageView) newView.findViewById(R.id.abs__icon);
			// This branch never sees the footer position, so getItem returns a ResolveInfo here.
			ResolveInfo activity = (ResolveInfo) this.getItem(position);
            Drawable activityIcon = activity.loadIcon(packageManager);
            
			iconView.setImageDrawable(activityIcon);
            
			TextView titleView = (TextView) newView.findViewById(R.id.abs__title);
            CharSequence activityLabel = activity.loadLabel(packageManager);
			
			titleView.setText(activityLabel);
            
			// Only when ActivityChooserView.t is set, row 0 is activated when the default is both
			// shown and highlighted; every other row is cleared, since recycled views may keep an
			// old activated state.
			if (ActivityChooserView.t) {
				if (this.showDefaultActivity && position == 0 && this.highlightDefaultActivity) {
					newView.setActivated(true);
				}
                else {
					newView.setActivated(false);
				}
			}
			break;
        
		default: {
			throw new IllegalArgumentException();
        }
		}
        
		return newView;
	}
	
	
	@Override
	public final int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}
	
	
	/**
	 * Returns the widest natural width of all rows. The cap is lifted so that rows beyond it are
	 * measured too. Example: with rows of widths 120, 180 and 150, width goes 120, then 180, then
	 * stays 180.
	 */
	public final int measureContentWidth() {
		final int oldMaxActivityCount = this.maxActivityCount;
		this.maxActivityCount = MAX_ACTIVITY_COUNT_UNLIMITED;

        int width = 0;
		View itemView = null;
		
		// UNSPECIFIED specs let each row report its own natural size.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		final int count = this.getCount();
		
		for (int i = 0; i < count; i++) {
			// The previous row is passed as convertView, so matching rows are rebound instead of
			// inflated anew; a null parent means no layout params from a parent.
			itemView = this.getView(i, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			width = Math.max(width, itemView.getMeasuredWidth());
		}
		
		// The cap is restored without notifyDataSetChanged, so the visible list is not rebuilt by
		// measuring.
		this.maxActivityCount = oldMaxActivityCount;
		
		return width;
	}
}
