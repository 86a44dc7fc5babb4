/*
 * Builds fixed tables from syslog numbers to their names, for use as selection values. The
 * severity and facility tables both come from numbered, which keys each name by its position, so
 * the key is the syslog number itself. The port table holds only 514. All three maps are
 * unmodifiable and shared as static constants.
 */
package com.renretec.linkserver.plugin.context.syslog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Selection values of syslog numbers, with their names from RFC 5424.
 */
public class SyslogHelper {

  public static final Map<Integer, String> SEVERITY_SELECTION_VALUES = numbered("Emergency", "Alert", "Critical",
      "Error", "Warning", "Notice", "Informational", "Debug");

  /**
   * Position decides the number, so a name given twice keeps two keys; for example, Clock daemon
   * is both 9 and 15.
   */
  public static final Map<Integer, String> FACILITY_SELECTION_VALUES = numbered("Kernel messages",
      "User-level messages", "Mail system", "System daemons", "Security/authorization messages",
      "Messages generated internally by syslogd", "Line printer subsystem", "Network news subsystem",
      "UUCP subsystem", "Clock daemon", "Security/authorization messages", "FTP daemon", "NTP subsystem",
      "Log audit", "Log alert", "Clock daemon", "Local use 0", "Local use 1", "Local use 2", "Local use 3",
      "Local use 4", "Local use 5", "Local use 6", "Local use 7");

  public static final Map<Integer, String> PORT_SELECTION_VALUES = Collections.singletonMap(514, "514");

  /**
   * Keys from 0 up, in order.
   */
  private static Map<Integer, String> numbered(String... names) {
    Map<Integer, String> values = new LinkedHashMap<Integer, String>();
    for (int i = 0; i < names.length; i++) {
      values.put(i, names[i]);
    }
    // The wrapper stops callers from editing the shared static tables, and the LinkedHashMap keeps
    // iteration in key order.
    return Collections.unmodifiableMap(values);
  }
}
