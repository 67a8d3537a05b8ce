package com.JalroVik;

/**
 * How a network lays out its banner; no network here shows one.
 */
public final class AdLayoutParams {
}
