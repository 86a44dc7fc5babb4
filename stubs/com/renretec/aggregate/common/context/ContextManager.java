// Stand-in for the LinkServer host: the contexts by path; root ("") and administration exist from the start.
package com.renretec.aggregate.common.context;

import com.renretec.aggregate.common.server.ServerContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextManager {
  private final Map<String, Context> contexts = new ConcurrentHashMap<>();

  public ContextManager() {
    add(new ServerContext(""));
    add(new ServerContext("administration"));
  }

  public void add(Context context) {
    contexts.put(context.getPath(), context);
  }

  public Context getRoot() {
    return contexts.get("");
  }

  public Context get(String path, CallerController caller) {
    return contexts.get(path);
  }
}
