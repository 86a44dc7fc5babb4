// Stand-in for the LinkServer host: the default resource builders, one a name.
package com.renretec.linkserver.context;

import com.renretec.aggregate.common.context.ContextException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RepositoryManager {
  private static final RepositoryManager INSTANCE = new RepositoryManager();

  private final Map<String, DefaultResourceBuilder> builders = new ConcurrentHashMap<>();

  public static RepositoryManager get() {
    return INSTANCE;
  }

  public void add(DefaultResourceBuilder builder) {
    builders.put(builder.getName(), builder);
  }

  /**
   * What the server does when an account is made.
   */
  public void buildDefaultResources(String username) throws ContextException {
    for (DefaultResourceBuilder builder : builders.values())
      builder.build(username);
  }
}
