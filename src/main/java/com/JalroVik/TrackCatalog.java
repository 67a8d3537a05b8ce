package com.JalroVik;

/**
 * The owner type of TrackInfo; nothing creates one.
 */
final class TrackCatalog {
}
