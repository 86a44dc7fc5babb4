// Stand-in for the LinkServer host: an action that calls a function of a context with the parameters given.
package com.renretec.linkserver.action;

import com.renretec.aggregate.common.context.CallerController;
import com.renretec.aggregate.common.context.Context;
import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.datatable.DataTable;

public class CallFunctionAction {
  private final String name;
  private final Context context;
  private final String function;

  public CallFunctionAction(String name, String description, Context context, String function) {
    this.name = name;
    this.context = context;
    this.function = function;
  }

  public String getName() {
    return name;
  }

  public DataTable execute(CallerController caller, DataTable parameters) throws ContextException {
    return context.callFunction(function, caller, parameters);
  }

  public void setGroup(String group) {
  }

  public void setShowParamsDialog(boolean show) {
  }

  public void setPermissions(String permissions) {
  }
}
