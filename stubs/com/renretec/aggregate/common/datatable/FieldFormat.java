// Stand-in for the LinkServer host: a field's name, type (B, I, S, D, T) and default; the UI hints are not kept.
package com.renretec.aggregate.common.datatable;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldFormat {
  private static final Pattern TAG = Pattern.compile("<([^>]*)>");

  private final String name;
  private final char type;
  private Object defaultValue;
  private boolean nullable;

  private FieldFormat(String name, char type) {
    this.name = name;
    this.type = type;
  }

  /**
   * Parses "<name><T><D=description><F=N>", where the flag N makes the field nullable.
   */
  public static FieldFormat create(String format) {
    Matcher m = TAG.matcher(format);
    m.find();
    String name = m.group(1);
    m.find();
    FieldFormat ff = new FieldFormat(name, m.group(1).charAt(0));
    while (m.find()) {
      if (m.group(1).startsWith("F="))
        ff.nullable = m.group(1).contains("N");
    }
    return ff;
  }

  public static FieldFormat create(String name, char type, String description) {
    return new FieldFormat(name, type);
  }

  public static FieldFormat create(String name, char type, String description, Object defaultValue) {
    FieldFormat ff = new FieldFormat(name, type);
    ff.defaultValue = defaultValue;
    return ff;
  }

  public String getName() {
    return name;
  }

  /**
   * A fresh copy each time: the one given, else null where nullable, else false, 0, "" or an empty table.
   */
  public Object getDefaultValue() {
    if (defaultValue != null || nullable)
      return DataTable.copyOf(defaultValue);
    return type == 'B' ? false : type == 'I' ? 0 : type == 'S' ? "" : type == 'T' ? new DataTable(
        TableFormat.EMPTY_FORMAT) : null;
  }

  /**
   * Converts a stored or typed text to this field's type.
   */
  public Object valueOf(String text) {
    if (type == 'B')
      return Boolean.valueOf(text);
    if (type == 'I')
      return Integer.valueOf(text);
    if (type == 'S')
      return text;
    throw new DataTableException("Field '" + name + "' of type " + type + " cannot be given as text");
  }

  public FieldFormat setSelectionValues(Map selectionValues) {
    return this;
  }

  public void setExtendableSelectionValues(boolean extendable) {
  }

  public void setReadonly(boolean readonly) {
  }
}
