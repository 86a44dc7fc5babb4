// Stand-in for the LinkServer host: the base of a context plug-in, with its global config context.
package com.renretec.aggregate.common.plugin;

import com.renretec.aggregate.common.context.Context;
import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.context.ContextManager;
import com.renretec.aggregate.common.context.VariableDefinition;

public abstract class AbstractContextPlugin {
  private Context globalConfigContext;

  public AbstractContextPlugin(String description) {
  }

  public abstract void install(ContextManager cm) throws ContextException, PluginException;

  public void deinstall(ContextManager cm) throws ContextException, PluginException {
  }

  public void createGlobalConfigContext(Context root, VariableDefinition[] variables) {
    globalConfigContext = new Context(root.getPath() + "config." + getClass().getSimpleName());
    for (VariableDefinition vd : variables)
      globalConfigContext.addVariableDefinition(vd);
  }

  public Context getGlobalConfigContext() {
    return globalConfigContext;
  }
}
