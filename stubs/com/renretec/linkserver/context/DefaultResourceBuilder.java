// Stand-in for the LinkServer host: builds a default resource for each user.
package com.renretec.linkserver.context;

import com.renretec.aggregate.common.context.ContextException;

public abstract class DefaultResourceBuilder {
  private final String name;
  private final String description;

  public DefaultResourceBuilder(String contextPattern, String name, String type, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public abstract void build(String username) throws ContextException;
}
