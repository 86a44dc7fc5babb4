// Stand-in for the LinkServer host: an event that a context may fire.
package com.renretec.aggregate.common.context;

import com.renretec.aggregate.common.datatable.TableFormat;

public class EventDefinition {
  private final String name;
  private final TableFormat format;

  public EventDefinition(String name, TableFormat format, String description, String group) {
    this.name = name;
    this.format = format;
  }

  public String getName() {
    return name;
  }

  public TableFormat getFormat() {
    return format;
  }

  public void setLevel(int level) {
  }
}
