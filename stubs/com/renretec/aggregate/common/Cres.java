// Stand-in for the LinkServer host: the host's common strings.
package com.renretec.aggregate.common;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class Cres {
  private static final ResourceBundle BUNDLE = new ListResourceBundle() {
    @Override
    protected Object[][] getContents() {
      return new Object[][] { { "aggregate", "LinkServer" }, { "efEventFilter", "Event filter" },
          { "message", "Message" } };
    }
  };

  public static ResourceBundle get() {
    return BUNDLE;
  }
}
