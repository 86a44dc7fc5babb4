// Stand-in for the LinkServer host: an event filter's name and description.
package com.renretec.aggregate.common.event;

public class EventFilter {
  private final String name;
  private final String description;

  public EventFilter(String name, String description) {
    this.name = name;
    this.description = description;
  }

  @Override
  public String toString() {
    return name + " (" + description + ")";
  }
}
