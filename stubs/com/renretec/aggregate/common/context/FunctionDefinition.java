// Stand-in for the LinkServer host: a function of a context; permissions are not checked.
package com.renretec.aggregate.common.context;

import com.renretec.aggregate.common.datatable.TableFormat;

public class FunctionDefinition {
  private final String name;
  private final TableFormat inputFormat;
  private FunctionImplementation implementation;

  public FunctionDefinition(String name, TableFormat inputFormat, TableFormat outputFormat, String description) {
    this.name = name;
    this.inputFormat = inputFormat;
  }

  public String getName() {
    return name;
  }

  public TableFormat getInputFormat() {
    return inputFormat;
  }

  public FunctionImplementation getImplementation() {
    return implementation;
  }

  public void setImplementation(FunctionImplementation implementation) {
    this.implementation = implementation;
  }

  public void setPermissions(String permissions) {
  }
}
