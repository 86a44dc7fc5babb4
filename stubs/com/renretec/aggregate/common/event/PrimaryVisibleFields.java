// Stand-in for the LinkServer host: which of an event's primary fields a filter shows.
package com.renretec.aggregate.common.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class PrimaryVisibleFields {
  private final Map<String, Boolean> shown = new LinkedHashMap<>();

  public void setContext(boolean visible) {
    shown.put("context", visible);
  }

  public void setEvent(boolean visible) {
    shown.put("event", visible);
  }

  public void setData(boolean visible) {
    shown.put("data", visible);
  }

  public void setLevel(boolean visible) {
    shown.put("level", visible);
  }

  public void setAck(boolean visible) {
    shown.put("ack", visible);
  }

  @Override
  public String toString() {
    return shown.toString();
  }
}
