// Stand-in for the LinkServer host: the event levels.
package com.renretec.aggregate.common.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventLevel {
  public static Map<Integer, String> getSelectionValues() {
    Map<Integer, String> levels = new LinkedHashMap<>();
    levels.put(0, "None");
    levels.put(1, "Debug");
    levels.put(2, "Info");
    levels.put(3, "Warning");
    levels.put(4, "Error");
    levels.put(5, "Fatal");
    return levels;
  }
}
