// Stand-in for the LinkServer host.
package com.renretec.aggregate.common.datatable;

public class DataTableException extends RuntimeException {
  public DataTableException(String message) {
    super(message);
  }
}
