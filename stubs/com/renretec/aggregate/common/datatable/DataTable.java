// Stand-in for the LinkServer host: a table of records of one format.
package com.renretec.aggregate.common.datatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataTable implements Iterable<DataRecord> {
  private final TableFormat format;
  private final List<DataRecord> records = new ArrayList<>();

  public DataTable(TableFormat format) {
    this.format = format;
  }

  public DataTable(DataRecord record) {
    this(record.getFormat());
    records.add(record);
  }

  public DataRecord addRecord() {
    DataRecord rec = new DataRecord(format);
    records.add(rec);
    return rec;
  }

  public DataRecord rec() {
    return records.get(0);
  }

  public Iterator<DataRecord> iterator() {
    return records.iterator();
  }

  /**
   * Tables are copied deeply, so that a copy's edits leave the original alone; other values are shared.
   */
  static Object copyOf(Object value) {
    if (!(value instanceof DataTable))
      return value;
    DataTable table = (DataTable) value;
    DataTable copy = new DataTable(table.format);
    for (DataRecord rec : table) {
      DataRecord recCopy = copy.addRecord();
      for (FieldFormat ff : table.format.getFields())
        recCopy.setValue(ff.getName(), copyOf(rec.getValue(ff.getName())));
    }
    return copy;
  }

  @Override
  public String toString() {
    return records.toString();
  }
}
