// Stand-in for the LinkServer host: asking a user for a filter's parameters is UI work, left out here.
package com.renretec.linkserver.filter;

import com.renretec.aggregate.common.context.CallerController;

public class FilterParameterizer {
  public static void parameterize(EventFilterContext filterContext, CallerController caller) {
  }
}
