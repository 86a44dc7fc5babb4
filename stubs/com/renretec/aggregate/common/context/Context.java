// Stand-in for the LinkServer host: a context with its variables, events and functions.
package com.renretec.aggregate.common.context;

import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.datatable.FieldFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Context {
  private final String path;
  private final Map<String, DataTable> variables = new ConcurrentHashMap<>();
  private final Map<String, EventDefinition> events = new ConcurrentHashMap<>();
  private final Map<String, FunctionDefinition> functions = new ConcurrentHashMap<>();

  public Context(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  /**
   * The value starts with the format's minimum of records at their defaults. The server restores
   * stored values over them; the stand-in's store is the system properties <variable>.<field>.
   */
  public void addVariableDefinition(VariableDefinition def) {
    DataTable value = new DataTable(def.getFormat());
    for (int i = 0; i < def.getFormat().getMinRecords(); i++) {
      DataRecord rec = value.addRecord();
      for (FieldFormat ff : def.getFormat().getFields()) {
        String stored = System.getProperty(def.getName() + "." + ff.getName());
        if (stored != null)
          rec.setValue(ff.getName(), ff.valueOf(stored));
      }
    }
    variables.put(def.getName(), value);
  }

  public DataTable getVariable(String name, CallerController caller) throws ContextException {
    DataTable value = variables.get(name);
    if (value == null)
      throw new ContextException("No variable '" + name + "' in context '" + path + "'");
    return value;
  }

  public void addEventDefinition(EventDefinition def) {
    events.put(def.getName(), def);
  }

  public EventDefinition getEventDefinition(String name) {
    return events.get(name);
  }

  public void addFunctionDefinition(FunctionDefinition def) {
    functions.put(def.getName(), def);
  }

  public FunctionDefinition getFunctionDefinition(String name) throws ContextException {
    FunctionDefinition def = functions.get(name);
    if (def == null)
      throw new ContextException("No function '" + name + "' in context '" + path + "'");
    return def;
  }

  public DataTable callFunction(String name, CallerController caller, DataTable parameters) throws ContextException {
    FunctionDefinition def = getFunctionDefinition(name);
    return def.getImplementation().execute(this, def, caller, new RequestController(), parameters);
  }
}
