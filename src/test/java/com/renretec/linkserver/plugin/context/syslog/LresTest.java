/*
 * Checks that Lres.reinit with another locale replaces the bundle that Lres.get returns, and that
 * the syslogEvents key still reads in English afterwards.
 */
package com.renretec.linkserver.plugin.context.syslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class LresTest {

  @Test
  public void reinitLoadsStringsForAnotherLocale() {
    ResourceBundle serverLocale = Lres.get();

    new Lres().reinit(Locale.JAPANESE);

    assertNotSame(serverLocale, Lres.get());
    assertEquals("Syslog events", Lres.get().getString("syslogEvents"));
  }
}
