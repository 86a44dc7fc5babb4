// Stand-in for the LinkServer host: the fields of a table, in order.
package com.renretec.aggregate.common.datatable;

import java.util.ArrayList;
import java.util.List;

public class TableFormat {
  public static final TableFormat EMPTY_FORMAT = new TableFormat(0, 0);

  private final int minRecords;
  private final List<FieldFormat> fields = new ArrayList<>();

  /**
   * The stand-in keeps the minimum, which a new variable's value gets; it enforces no count.
   */
  public TableFormat(int minRecords, int maxRecords) {
    this.minRecords = minRecords;
  }

  public int getMinRecords() {
    return minRecords;
  }

  public List<FieldFormat> getFields() {
    return fields;
  }

  public FieldFormat getField(String name) {
    for (FieldFormat ff : fields) {
      if (ff.getName().equals(name))
        return ff;
    }
    throw new DataTableException("No field '" + name + "'");
  }

  public void addField(FieldFormat ff) {
    fields.add(ff);
  }

  public void addField(String format) {
    addField(FieldFormat.create(format));
  }

  public void addFields(FieldFormat[] ffs) {
    for (FieldFormat ff : ffs)
      addField(ff);
  }
}
