package io.pelvano.gopro.network;

/**
 * The video requests' scheduler pair (work on io, results on the main thread); the business
 * module's.
 */
public class RxUtils extends com.welveza.business.util.RxUtils {
}
