package com.JalroVik;

/**
 * Stand-in for an ad network SDK that is not part of this app; it never shows an ad.
 */
public final class AirpushNetwork extends StandInAdNetwork {
}
