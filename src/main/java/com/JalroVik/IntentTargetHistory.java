/*
 * Keeps one shared record per history file name: the activities that can handle a base intent, and
 * a list of weighted choice records. getInstance caches instances in a static map and, on first
 * use, submits a PlaybackController task to a single-thread executor. Choosing an activity or
 * updating its weight appends a record, trims the list to historySize, submits a
 * PersistHistoryTask and passes both lists to the ranking listener. Shared state is guarded by
 * lock, and DataSetObservable observers are notified after ranking or when the activity list ends
 * up empty.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class IntentTargetHistory extends DataSetObservable {
	static final String TAG = IntentTargetHistory.class.getSimpleName();
	private static final Object INSTANCES_LOCK = new Object();
	/**
	 * Maps each file name, as passed in, to its instance. It is guarded by INSTANCES_LOCK, so each
	 * name gets a single instance.
	 */
	private static final Map INSTANCES = new HashMap();
	/**
	 * One thread runs the tasks in the order they are submitted, so a PlaybackController task runs
	 * before any PersistHistoryTask submitted later.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
	/**
	 * Maximum number of records that pruneHistory keeps. The oldest records beyond it are dropped.
	 */
	private int historySize = 50;
	final String historyFileName;
	final Context context;
	/**
	 * getInstance submits its task only while both needsRead and historyChanged are true. Both
	 * start true, so the first call submits it.
	 */
	private boolean needsRead = true;
	/**
	 * Set by getInstance. addHistoricalRecord throws IllegalStateException while it is still
	 * false.
	 */
	private boolean historyRead = false;
	boolean historyChanged = true;
	/**
	 * Guards activities, historicalRecords and the flags. It is also held while the ranking
	 * listener and observers run.
	 */
	final Object lock = new Object();
	/**
	 * Holds one ResolveEntry per activity matching baseIntent, in PackageManager's order. Index 0
	 * is treated as the default.
	 */
	private final List activities = new ArrayList();
	/**
	 * Records are kept oldest first, because pruneHistory removes from the front.
	 */
	final List historicalRecords = new ArrayList();
	private Intent baseIntent;
	private ListsUpdateListener persister = new ResolverRanker(this, (byte) 0);
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the first getInstance
	 * call for a name must run on a thread that has one.
	 */
	final Handler handler = new Handler();

	private IntentTargetHistory(Context context, String historyFileName) {
		// The application context is kept so a cached instance never holds on to the caller's
		// context.
		this.context = context.getApplicationContext();
		// For example, "history" becomes "history.xml". Names already ending in .xml are kept as
		// given, and so are empty or null names.
		if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
			this.historyFileName = historyFileName + ".xml";
		} else {
			this.historyFileName = historyFileName;
		}
	}

	public static IntentTargetHistory getInstance(Context context, String historyFileName) {
		IntentTargetHistory history;
		synchronized (INSTANCES_LOCK) {
			// The lookup uses the name as passed, so "a" and "a.xml" give two instances that both
			// use the file a.xml.
			history = (IntentTargetHistory) INSTANCES.get(historyFileName);
			if (history == null) {
				history = new IntentTargetHistory(context, historyFileName);
				INSTANCES.put(historyFileName, history);
			}
			// Locks are always taken in the order INSTANCES_LOCK, then history.lock.
			synchronized (history.lock) {
				if (history.needsRead && history.historyChanged) {
					history.needsRead = false;
					history.historyRead = true;
					if (!TextUtils.isEmpty(history.historyFileName)) {
						// For an empty or null file name no task is submitted, but the flags still
						// change.
						EXECUTOR.execute(new PlaybackController(history, (byte) 0));
					}
				}
			}
		}
		return history;
	}

	private boolean addHistoricalRecord(ComponentTimeWeight historicalRecord) {
		synchronized (lock) {
			// ArrayList.add always returns true, so the block below runs for every record.
			boolean added = historicalRecords.add(historicalRecord);
			if (added) {
				historyChanged = true;
				pruneHistory();
				// Java monitors are reentrant, so taking lock again while already holding it does
				// not block.
				synchronized (lock) {
					if (!historyRead) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					// historyChanged was just set, so each added record submits a
					// PersistHistoryTask and sets needsRead back to true.
					if (historyChanged) {
						historyChanged = false;
						needsRead = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							EXECUTOR.execute(new PersistHistoryTask(this, (byte) 0));
						}
					}
				}
				persistHistory();
			}
			return added;
		}
	}

	final void persistHistory() {
		synchronized (lock) {
			// The listener is skipped while no activities are resolved, and then no change
			// notification is sent either.
			if (persister != null && !activities.isEmpty()) {
				ListsUpdateListener listener = persister;
				Intent intent = baseIntent;
				listener.onListsUpdated(activities, Collections.unmodifiableList(historicalRecords));
				notifyChanged();
			}
		}
	}

	/**
	 * Called with lock held. For example, with historySize 50 and 53 records, excess is 3 and the
	 * three oldest records are removed from the front.
	 */
	final void pruneHistory() {
		List records = this.historicalRecords;
		int excess = records.size() - this.historySize;
		if (excess > 0) {
			historyChanged = true;
			for (int i = 0; i < excess; ++i) {
				records.remove(0);
			}
		}
	}

	public final int getActivityCount() {
		int size;
		synchronized (lock) {
			size = activities.size();
		}
		return size;
	}

	/**
	 * Matching is by reference, so only the same ResolveInfo object held in activities is found.
	 * Anything else returns -1.
	 */
	public final int getActivityIndex(ResolveInfo activity) {
		List activities = this.activities;
		int count = activities.size();
		int index;
		for (index = 0; index < count; index++) {
			ResolveEntry entry = (ResolveEntry) activities.get(index);
			if (entry.resolveInfo == activity) {
				return index;
			}
		}
		return -1;
	}

	public final ResolveInfo getActivity(int index) {
		ResolveInfo activity;
		synchronized (lock) {
			// An index outside the list throws IndexOutOfBoundsException.
			activity = ((ResolveEntry) activities.get(index)).resolveInfo;
		}
		return activity;
	}

	public final void setIntent(Intent intent) {
		synchronized (lock) {
			// Passing the same Intent object again keeps the current list and does nothing.
			if (baseIntent != intent) {
				baseIntent = intent;
				activities.clear();
				if (baseIntent != null) {
					// Activities are queried again with no flags, then ranked through
					// persistHistory.
					List resolveInfos = context.getPackageManager().queryIntentActivities(baseIntent, 0);
					int count = resolveInfos.size();
					for (int i = 0; i < count; ++i) {
						ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
						activities.add(new ResolveEntry(this, resolveInfo));
					}
					persistHistory();
				}
				// notifyChanged is sent here only for an empty list, because persistHistory
				// already notifies when the list is not empty.
				if (activities.isEmpty()) {
					notifyChanged();
				}
			}
		}
	}

	private Toggleable listener;

	/**
	 * Sets the listener asked before a chosen activity's intent is returned.
	 *
	 * @param listener the listener, or null
	 */
	public final void setListener(Toggleable listener) {
		this.listener = listener;
	}

	/**
	 * Builds an explicit Intent from baseIntent aimed at the chosen component.
	 */
	public final Intent chooseActivity(int index) {
		ResolveEntry chosenActivity = (ResolveEntry) activities.get(index);
		ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);
		Intent choiceIntent = new Intent(baseIntent);
		choiceIntent.setComponent(chosenName);
		if (listener != null) {
			Intent i = new Intent(choiceIntent);
			// When the listener reports active, null is returned and no record is added. Otherwise
			// a record with weight 1.0 is added before the intent is returned.
			if (listener.isActive()) {
				return null;
			}
		}
		addHistoricalRecord(new ComponentTimeWeight(chosenName, System.currentTimeMillis(), 1.0F));
		return choiceIntent;
	}

	public final ResolveInfo getDefaultActivity() {
		ResolveInfo defaultActivity;
		synchronized (lock) {
			if (!activities.isEmpty()) {
				// The first entry is the default. With no activities the result is null.
				defaultActivity = ((ResolveEntry) activities.get(0)).resolveInfo;
			} else {
				defaultActivity = null;
			}
		}
		return defaultActivity;
	}

	/**
	 * The weight is the default's weight minus the clicked entry's weight, plus 5. For example,
	 * default 3.0 and clicked 1.0 give 7.0. The list must hold at least one entry.
	 */
	public final void updateWeight(int index) {
		ResolveEntry clickedActivity = (ResolveEntry) activities.get(index);
		ResolveEntry defaultActivity = (ResolveEntry) activities.get(0);
		float weight = defaultActivity != null ? defaultActivity.weight - clickedActivity.weight + 5.0F : 1.0F;
		ComponentName clickedName = new ComponentName(clickedActivity.resolveInfo.activityInfo.packageName, clickedActivity.resolveInfo.activityInfo.name);
		this.addHistoricalRecord(new ComponentTimeWeight(clickedName, System.currentTimeMillis(), weight));
	}

}
