/*
 * Hamcrest matcher for syslog server events that accepts an event whose message ends with the
 * expected text.
 */
package com.renretec.linkserver.plugin.context.syslog;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;
import org.productivity.java.syslog4j.server.SyslogServerEventIF;

final class SyslogServerEventMatcher extends TypeSafeMatcher<SyslogServerEventIF> {

  private final String message;

  SyslogServerEventMatcher(String message) {
    this.message = message;
  }

  @Override
  public boolean matchesSafely(SyslogServerEventIF item) {
    // A suffix match, so any text placed before the expected message still passes.
    return item.getMessage().endsWith(message);
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("equals to syslog message");
  }
}
