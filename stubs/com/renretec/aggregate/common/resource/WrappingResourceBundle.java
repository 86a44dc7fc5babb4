// Stand-in for the LinkServer host: a bundle that hands every lookup on to a properties bundle.
package com.renretec.aggregate.common.resource;

import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class WrappingResourceBundle extends ResourceBundle {
  private final PropertyResourceBundle bundle;

  public WrappingResourceBundle(PropertyResourceBundle bundle) {
    this.bundle = bundle;
  }

  @Override
  protected Object handleGetObject(String key) {
    return bundle.containsKey(key) ? bundle.getObject(key) : null;
  }

  @Override
  public Enumeration<String> getKeys() {
    return bundle.getKeys();
  }
}
