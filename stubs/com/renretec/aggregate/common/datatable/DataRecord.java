// Stand-in for the LinkServer host: one record of a table, every field at its default to begin with.
package com.renretec.aggregate.common.datatable;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataRecord {
  private final TableFormat format;
  private final Map<String, Object> values = new LinkedHashMap<>();

  public DataRecord(TableFormat format) {
    this.format = format;
    for (FieldFormat ff : format.getFields())
      values.put(ff.getName(), ff.getDefaultValue());
  }

  public TableFormat getFormat() {
    return format;
  }

  public void setValue(String name, Object value) {
    values.put(format.getField(name).getName(), value);
  }

  public Object getValue(String name) {
    return values.get(format.getField(name).getName());
  }

  public boolean getBoolean(String name) {
    return (Boolean) getValue(name);
  }

  public int getInt(String name) {
    return (Integer) getValue(name);
  }

  public String getString(String name) {
    return (String) getValue(name);
  }

  public DataTable getDataTable(String name) {
    return (DataTable) getValue(name);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
