/*
 * Keeps one static slot per ad network and fans activity events out to the filled slots in a fixed
 * order, skipping null ones. It also acts as a FallbackListener: each getNextFallbackNetwork call
 * with a view moves a shared index forward, looks for a network for that index, marks a chosen
 * network as a fallback linked to this manager, and hands it the ad container found for its ad
 * type. resetFallbackIndex puts the index back to 0. All state is static, so every instance shares
 * the same networks and index.
 */
package com.JalroVik;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {
	/**
	 * Network instances shared by all instances; a null slot is skipped by every dispatch method.
	 * In this file only leadBoltNetwork is assigned, lazily, in getNextFallbackNetwork.
	 */
	private static AdWhirlNetwork adWhirlNetwork;
	private static MedialetsNetwork medialetsNetwork;
	private static AirpushNetwork airpushNetwork;
	private static DataWindNetwork dataWindNetwork;
	private static MobFoxNetwork mobFoxNetwork;
	private static MMediaNetwork mMediaNetwork;
	private static LeadBoltNetwork leadBoltNetwork;
	private static SupersonicAdsNetwork supersonicAdsNetwork;
	private static StartAppNetwork startAppNetwork;
	private static ImmobNetwork immobNetwork;
	private static DisabledAdNetwork disabledNetwork;
	private static AddroidNetwork addroidNetwork;
	private static RevmobNetwork revmobNetwork;
	private static AmazonAdsNetwork amazonAdsNetwork;
	private static LeadBoltZeroNetwork leadBoltZeroNetwork;

	/**
	 * Last fallback index handed out; getNextFallbackNetwork advances it by one per call with a
	 * view, and resetFallbackIndex returns it to 0.
	 */
	private static int fallbackIndex = 0;
	/**
	 * debugMode gates the network choice in getNextFallbackNetwork and the bound below;
	 * debugLogging copies its value.
	 */
	private static final boolean debugMode = false, debugLogging = debugMode;

	private static int fallbackSlot1 = -1, fallbackSlot2 = -1, fallbackSlot3 = -1, fallbackSlot4 = -1;
	private static int fallbackSlot5 = -1, fallbackSlot6 = -1, fallbackSlot7 = 0, fallbackSlot8 = -1;
	private static int fallbackSlot9 = -1, fallbackSlot10 = -1, fallbackSlot11 = -1, fallbackSlot12 = -1;
	private static int fallbackSlot13 = -1, fallbackSlot14 = -1, fallbackSlot15 = -1, fallbackSlot16 = -1;
	private static int fallbackSlot17 = -1, fallbackSlot18 = -1, fallbackSlot19 = -1, fallbackSlot20 = -1;
	private static int fallbackSlot21 = -1, fallbackSlot22 = -1, fallbackSlot23 = -1, fallbackSlot24 = -1;
	private static int fallbackSlot25 = -1, fallbackSlot26 = -1, fallbackSlot27 = -1, fallbackSlot28 = -1;
	private static int fallbackSlot29 = -1, fallbackSlot30 = -1;

	private static boolean fallbackFlag = false;

	/**
	 * Upper bound for the fallback search: max(debugMode ? 1 : 0, 9) is 9 whichever way debugMode
	 * is set, since 9 exceeds both 0 and 1.
	 */
	private static final int maxFallbackIndex = Math.max(debugMode ? 1 : 0, 9);

	/**
	 * Forwards onActivity to each non-null network in declaration order, AdWhirl first and
	 * LeadBoltZero last; a network that throws stops the ones after it.
	 */
	static void dispatchActivity(final Activity activity) {
		if (adWhirlNetwork != null)
			adWhirlNetwork.onActivity(activity);
		if (medialetsNetwork != null)
			medialetsNetwork.onActivity(activity);
		if (airpushNetwork != null)
			airpushNetwork.onActivity(activity);
		if (dataWindNetwork != null)
			dataWindNetwork.onActivity(activity);
		if (mobFoxNetwork != null)
			mobFoxNetwork.onActivity(activity);
		if (mMediaNetwork != null)
			mMediaNetwork.onActivity(activity);
		if (leadBoltNetwork != null)
			leadBoltNetwork.onActivity(activity);
		if (supersonicAdsNetwork != null)
			supersonicAdsNetwork.onActivity(activity);
		if (startAppNetwork != null)
			startAppNetwork.onActivity(activity);
		if (immobNetwork != null)
			immobNetwork.onActivity(activity);
		if (disabledNetwork != null)
			disabledNetwork.onActivity(activity);
		if (addroidNetwork != null)
			addroidNetwork.onActivity(activity);
		if (revmobNetwork != null)
			revmobNetwork.onActivity(activity);
		if (amazonAdsNetwork != null)
			amazonAdsNetwork.onActivity(activity);
		if (leadBoltZeroNetwork != null)
			leadBoltZeroNetwork.onActivity(activity);
	}

	// reads each existing network without doing any further work with it
	static void dispatchNoActivity() {
		if (adWhirlNetwork != null) {
			final AdWhirlNetwork network = adWhirlNetwork;
		}
		if (medialetsNetwork != null) {
			final MedialetsNetwork network = medialetsNetwork;
		}
		if (airpushNetwork != null) {
			final AirpushNetwork network = airpushNetwork;
		}
		if (dataWindNetwork != null) {
			final DataWindNetwork network = dataWindNetwork;
		}
		if (mobFoxNetwork != null) {
			final MobFoxNetwork network = mobFoxNetwork;
		}
		if (mMediaNetwork != null) {
			final MMediaNetwork network = mMediaNetwork;
		}
		if (leadBoltNetwork != null) {
			final LeadBoltNetwork network = leadBoltNetwork;
		}
		if (supersonicAdsNetwork != null) {
			final SupersonicAdsNetwork network = supersonicAdsNetwork;
		}
		if (startAppNetwork != null) {
			final StartAppNetwork network = startAppNetwork;
		}
		if (immobNetwork != null) {
			final ImmobNetwork network = immobNetwork;
		}
		if (disabledNetwork != null) {
			final DisabledAdNetwork network = disabledNetwork;
		}
		if (addroidNetwork != null) {
			final AddroidNetwork network = addroidNetwork;
		}
		if (revmobNetwork != null) {
			final RevmobNetwork network = revmobNetwork;
		}
		if (amazonAdsNetwork != null) {
			final AmazonAdsNetwork network = amazonAdsNetwork;
		}
		if (leadBoltZeroNetwork != null) {
			final LeadBoltZeroNetwork network = leadBoltZeroNetwork;
		}
	}

	/**
	 * Same fan-out and order as dispatchActivity, but calls onActivityAlt.
	 */
	static void dispatchActivityAlt(final Activity activity) {
		if (adWhirlNetwork != null)
			adWhirlNetwork.onActivityAlt(activity);
		if (medialetsNetwork != null)
			medialetsNetwork.onActivityAlt(activity);
		if (airpushNetwork != null)
			airpushNetwork.onActivityAlt(activity);
		if (dataWindNetwork != null)
			dataWindNetwork.onActivityAlt(activity);
		if (mobFoxNetwork != null)
			mobFoxNetwork.onActivityAlt(activity);
		if (mMediaNetwork != null)
			mMediaNetwork.onActivityAlt(activity);
		if (leadBoltNetwork != null)
			leadBoltNetwork.onActivityAlt(activity);
		if (supersonicAdsNetwork != null)
			supersonicAdsNetwork.onActivityAlt(activity);
		if (startAppNetwork != null)
			startAppNetwork.onActivityAlt(activity);
		if (immobNetwork != null)
			immobNetwork.onActivityAlt(activity);
		if (disabledNetwork != null)
			disabledNetwork.onActivityAlt(activity);
		if (addroidNetwork != null)
			addroidNetwork.onActivityAlt(activity);
		if (revmobNetwork != null)
			revmobNetwork.onActivityAlt(activity);
		if (amazonAdsNetwork != null)
			amazonAdsNetwork.onActivityAlt(activity);
		if (leadBoltZeroNetwork != null)
			leadBoltZeroNetwork.onActivityAlt(activity);
	}

	// reads each existing network without doing any further work with it
	static void dispatchNoActivityAlt() {
		if (adWhirlNetwork != null) {
			final AdWhirlNetwork network = adWhirlNetwork;
		}
		if (medialetsNetwork != null) {
			final MedialetsNetwork network = medialetsNetwork;
		}
		if (airpushNetwork != null) {
			final AirpushNetwork network = airpushNetwork;
		}
		if (dataWindNetwork != null) {
			final DataWindNetwork network = dataWindNetwork;
		}
		if (mobFoxNetwork != null) {
			final MobFoxNetwork network = mobFoxNetwork;
		}
		if (mMediaNetwork != null) {
			final MMediaNetwork network = mMediaNetwork;
		}
		if (leadBoltNetwork != null) {
			final LeadBoltNetwork network = leadBoltNetwork;
		}
		if (supersonicAdsNetwork != null) {
			final SupersonicAdsNetwork network = supersonicAdsNetwork;
		}
		if (startAppNetwork != null) {
			final StartAppNetwork network = startAppNetwork;
		}
		if (immobNetwork != null) {
			final ImmobNetwork network = immobNetwork;
		}
		if (disabledNetwork != null) {
			final DisabledAdNetwork network = disabledNetwork;
		}
		if (addroidNetwork != null) {
			final AddroidNetwork network = addroidNetwork;
		}
		if (revmobNetwork != null) {
			final RevmobNetwork network = revmobNetwork;
		}
		if (amazonAdsNetwork != null) {
			final AmazonAdsNetwork network = amazonAdsNetwork;
		}
		if (leadBoltZeroNetwork != null) {
			final LeadBoltZeroNetwork network = leadBoltZeroNetwork;
		}
	}

	/**
	 * Fans onActivityCleanup out in the same order; the slots are not cleared afterwards, so a
	 * later dispatch reaches the same instances again.
	 */
	static void dispatchActivityCleanup(final Activity activity) {
		if (adWhirlNetwork != null)
			adWhirlNetwork.onActivityCleanup(activity);
		if (medialetsNetwork != null)
			medialetsNetwork.onActivityCleanup(activity);
		if (airpushNetwork != null)
			airpushNetwork.onActivityCleanup(activity);
		if (dataWindNetwork != null)
			dataWindNetwork.onActivityCleanup(activity);
		if (mobFoxNetwork != null)
			mobFoxNetwork.onActivityCleanup(activity);
		if (mMediaNetwork != null)
			mMediaNetwork.onActivityCleanup(activity);
		if (leadBoltNetwork != null)
			leadBoltNetwork.onActivityCleanup(activity);
		if (supersonicAdsNetwork != null)
			supersonicAdsNetwork.onActivityCleanup(activity);
		if (startAppNetwork != null)
			startAppNetwork.onActivityCleanup(activity);
		if (immobNetwork != null)
			immobNetwork.onActivityCleanup(activity);
		if (disabledNetwork != null)
			disabledNetwork.onActivityCleanup(activity);
		if (addroidNetwork != null)
			addroidNetwork.onActivityCleanup(activity);
		if (revmobNetwork != null)
			revmobNetwork.onActivityCleanup(activity);
		if (amazonAdsNetwork != null)
			amazonAdsNetwork.onActivityCleanup(activity);
		if (leadBoltZeroNetwork != null)
			leadBoltZeroNetwork.onActivityCleanup(activity);
	}

	static void noop() {
	}

	/**
	 * Returns the shared index to 0, so the next getNextFallbackNetwork call searches from index 1
	 * again.
	 */
	@Override
	public final void resetFallbackIndex() {
		final String resetMessage = "resetting mCurrentFallbackIndex from "
				+ fallbackIndex + " to 0";
		fallbackIndex = 0;
	}

	/**
	 * Does nothing without a wrapped view, because the ad container for the chosen network is
	 * looked up inside it.
	 */
	@Override
	public final void getNextFallbackNetwork(final Activity activity,
			final View wrappedInstanceView) {
		if (wrappedInstanceView != null) {
			AdNetwork effectiveFallbackNetwork = null;

			final String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: "
					+ fallbackIndex;
			final String startMessage = "getNextFallbackNetwork starting from: "
					+ (fallbackIndex + 1);

			// The index is stored before the loop, so each call advances it by one even when no
			// network is chosen; from 0, a call sets it to 1 and the loop tries indexes 1 through
			// 9.
			int i = fallbackIndex + 1;
			fallbackIndex = i;
			for (; i <= maxFallbackIndex; i++) {
				// A network is chosen only when debugMode is on and the index is -1; then the
				// index is recorded, LeadBolt is created on first use and reused after, and the
				// search stops.
				if (debugMode && i == -1) {
					fallbackIndex = i;
					if (leadBoltNetwork == null) {
						leadBoltNetwork = new LeadBoltNetwork();
					}

					effectiveFallbackNetwork = leadBoltNetwork;
					final String chosenMessage = "chose LeadBolt, index: " + i;
					break;
				}
			}

			// Links the chosen network to this manager as its FallbackListener and marks it as a
			// fallback before it is handed a view.
			if (effectiveFallbackNetwork != null) {
				effectiveFallbackNetwork.fallbackListener = this;
				effectiveFallbackNetwork.isFallback = true;
			}

			if (effectiveFallbackNetwork != null) {
				// The container is found by the network's ad type inside the wrapped view; if none
				// is found, the network stays configured but isViewReady is not called.
				final View targetView = AdViewLocator
						.findContainer(wrappedInstanceView,
								effectiveFallbackNetwork.getAdType());
				if (targetView != null)
					effectiveFallbackNetwork.isViewReady(activity, targetView);
			}
		}
	}
}
