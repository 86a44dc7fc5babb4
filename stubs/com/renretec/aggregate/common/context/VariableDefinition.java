// Stand-in for the LinkServer host: a variable of a context.
package com.renretec.aggregate.common.context;

import com.renretec.aggregate.common.datatable.TableFormat;

public class VariableDefinition {
  private final String name;
  private final TableFormat format;

  public VariableDefinition(String name, TableFormat format, boolean readable, boolean writable,
      String description, String group) {
    this.name = name;
    this.format = format;
  }

  public String getName() {
    return name;
  }

  public TableFormat getFormat() {
    return format;
  }
}
