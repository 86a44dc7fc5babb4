// Stand-in for the LinkServer host: permission levels; the stand-in checks none.
package com.renretec.aggregate.common.security;

public class ServerPermissionChecker {
  public static String getManagerPermissions() {
    return "manager";
  }
}
