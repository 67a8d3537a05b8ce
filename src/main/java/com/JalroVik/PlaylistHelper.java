package com.JalroVik;

/**
 * The type of a field that nothing assigns or reads.
 */
final class PlaylistHelper {
}
