// Stand-in for the LinkServer host: a user's event filter with its rules and visible fields.
package com.renretec.linkserver.filter;

import com.renretec.aggregate.common.event.EventFilter;
import com.renretec.aggregate.common.event.EventFilterRule;
import com.renretec.aggregate.common.event.PrimaryVisibleFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventFilterContext {
  final String username;
  final EventFilter filter;
  final List<EventFilterRule> rules = new ArrayList<>();
  PrimaryVisibleFields primaryVisibleFields;
  Map<String, Boolean> additionalVisibleFields;

  EventFilterContext(String username, EventFilter filter) {
    this.username = username;
    this.filter = filter;
  }

  @Override
  public String toString() {
    return filter + " of " + username + ": rules " + rules + ", primary fields " + primaryVisibleFields
        + ", fields " + additionalVisibleFields;
  }
}
