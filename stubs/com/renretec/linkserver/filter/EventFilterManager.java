// Stand-in for the LinkServer host: each user's event filters.
package com.renretec.linkserver.filter;

import com.renretec.aggregate.common.event.EventFilter;
import com.renretec.aggregate.common.event.EventFilterRule;
import com.renretec.aggregate.common.event.PrimaryVisibleFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventFilterManager {
  private static final EventFilterManager INSTANCE = new EventFilterManager();

  private final Map<String, List<EventFilterContext>> filters = new ConcurrentHashMap<>();

  public static EventFilterManager get() {
    return INSTANCE;
  }

  public EventFilterContext create(String username, EventFilter filter) {
    EventFilterContext fc = new EventFilterContext(username, filter);
    filters.computeIfAbsent(username, u -> new ArrayList<>()).add(fc);
    return fc;
  }

  public List<EventFilterContext> getFilters(String username) {
    return filters.getOrDefault(username, Collections.emptyList());
  }

  public void addRule(EventFilterContext fc, EventFilterRule rule) {
    fc.rules.add(rule);
  }

  public void setPrimaryVisibleFields(EventFilterContext fc, PrimaryVisibleFields fields) {
    fc.primaryVisibleFields = fields;
  }

  public void setAdditionalVisibleFields(EventFilterContext fc, Map<String, Boolean> fields) {
    fc.additionalVisibleFields = fields;
  }
}
