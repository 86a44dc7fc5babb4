/*
 * Holds one shared resource bundle, loaded at class load for the resource-manager locale from the
 * properties bundle named after this class and wrapped.
 */
package com.renretec.linkserver.plugin.context.syslog;

import com.renretec.aggregate.common.resource.ResourceManager;
import com.renretec.aggregate.common.resource.WrappingResourceBundle;

import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class Lres {
  private static ResourceBundle bundle = fetch(Lres.class, ResourceManager.getLocale());

  public static ResourceBundle get() {
    return bundle;
  }

  public static ResourceBundle fetch(Class cls, Locale l) {
    return new WrappingResourceBundle((PropertyResourceBundle) ResourceBundle.getBundle(cls.getName(), l));
  }

  /**
   * An instance method, but it replaces the static bundle that every get() caller shares.
   */
  public void reinit(Locale l) {
    bundle = fetch(this.getClass(), l);
  }
}
