/*
 * Holds one replay list entry as a chainable pair of an int type, compared against the two
 * constants, and an untyped data payload.
 */
package com.seltetro.patient.trtcvideolive.model;

public class VideoReplayEntry {
  public int getType() {
    return type;
  }

  public VideoReplayEntry setType(int type) {
    this.type = type;
    return this;
  }

  private int type;
  public static final int VIDEO_REPLAY_TYPE_DEFAULT     = 0;
  public static final int VIDEO_REPLAY_TYPE_CORRELATION = 1;

  public Object getData() {
    return data;
  }

  public VideoReplayEntry setData(Object data) {
    this.data = data;
    return this;
  }

  private Object data;

}
