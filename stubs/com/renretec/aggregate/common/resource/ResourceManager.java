// Stand-in for the LinkServer host: the server locale is the JVM's default one.
package com.renretec.aggregate.common.resource;

import java.util.Locale;

public class ResourceManager {
  public static Locale getLocale() {
    return Locale.getDefault();
  }
}
