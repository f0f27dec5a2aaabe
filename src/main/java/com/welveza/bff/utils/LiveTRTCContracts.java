package com.welveza.bff.utils;

/**
 * Constants of the TRTC live rooms. The SDK app id is issued by the video vendor; none is set in
 * this build, so the vendor SDK is not reachable.
 */
public class LiveTRTCContracts {
    public static final String APP_ID = "0";
}
