// Stand-in for the LinkServer host: context paths.
package com.renretec.aggregate.common.context;

public class ContextUtils {
  public static String eventFiltersContextName(String username) {
    return "users." + username + ".filters";
  }
}
