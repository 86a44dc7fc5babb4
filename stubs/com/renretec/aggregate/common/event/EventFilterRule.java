// Stand-in for the LinkServer host: a filter rule that lets an event of a context through from a level up.
package com.renretec.aggregate.common.event;

public class EventFilterRule {
  private final String context;
  private final String event;
  private int level;

  public EventFilterRule(String description, String context, String event) {
    this.context = context;
    this.event = event;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  @Override
  public String toString() {
    return context + "/" + event + " at level " + level;
  }
}
