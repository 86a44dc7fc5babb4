/*
 * Receives syslog messages on a configurable UDP or TCP port and turns each one into an event
 * fired in the administration context. install creates a global config variable holding an enabled
 * flag, protocol, port and a severity-to-level table. It then registers the syslog event
 * definition and a builder for a default syslog event filter, and only after that starts a
 * threaded syslog4j server if the config is enabled. Each received message goes through the
 * anonymous handler, which copies its fields into a record, maps its severity to an event level
 * through the stored table, and fires it. deinstall stops syslog4j servers and clients before the
 * base class cleanup.
 */
package com.renretec.linkserver.plugin.context.syslog;

import com.renretec.aggregate.common.Cres;
import com.renretec.aggregate.common.context.Context;
import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.context.ContextManager;
import com.renretec.aggregate.common.context.ContextUtils;
import com.renretec.aggregate.common.context.EventDefinition;
import com.renretec.aggregate.common.context.VariableDefinition;
import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.datatable.DataTableException;
import com.renretec.aggregate.common.datatable.FieldFormat;
import com.renretec.aggregate.common.datatable.TableFormat;
import com.renretec.aggregate.common.event.EventFilter;
import com.renretec.aggregate.common.event.EventFilterRule;
import com.renretec.aggregate.common.event.EventLevel;
import com.renretec.aggregate.common.event.PrimaryVisibleFields;
import com.renretec.aggregate.common.plugin.AbstractContextPlugin;
import com.renretec.aggregate.common.plugin.PluginException;
import com.renretec.aggregate.common.server.ServerContext;
import com.renretec.linkserver.LinkServer;
import com.renretec.linkserver.context.DefaultResourceBuilder;
import com.renretec.linkserver.context.RepositoryManager;
import com.renretec.linkserver.filter.EventFilterContext;
import com.renretec.linkserver.filter.EventFilterManager;
import com.renretec.linkserver.filter.FilterParameterizer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.productivity.java.syslog4j.Syslog;
import org.productivity.java.syslog4j.server.SyslogServer;
import org.productivity.java.syslog4j.server.SyslogServerConfigIF;
import org.productivity.java.syslog4j.server.SyslogServerEventHandlerIF;
import org.productivity.java.syslog4j.server.SyslogServerEventIF;
import org.productivity.java.syslog4j.server.SyslogServerIF;
import org.productivity.java.syslog4j.server.impl.event.SyslogServerEvent;
import org.productivity.java.syslog4j.server.impl.net.tcp.TCPNetSyslogServerConfig;
import org.productivity.java.syslog4j.server.impl.net.udp.UDPNetSyslogServerConfig;

public class SyslogContextPlugin extends AbstractContextPlugin {

  public static final String PLUGIN_ID = "com.renretec.linkserver.plugin.context.syslog";

  /**
   * Name under which install creates the threaded syslog4j server instance.
   */
  private static final String SYSLOG_SERVER_NAME = "aggregate";

  protected static final String LOG = "ag.context.syslog";

  /**
   * Event name used in the event definition, in fireEvent and in the default filter rule; all
   * three must stay equal.
   */
  private static final String E_SYSLOG = "syslog";

  private static final String EF_SOURCE = "source";
  /**
   * The key reads "level", but the field holds the raw syslog severity, not the converted event
   * level.
   */
  private static final String EF_SEVERITY = "level";
  private static final String EF_FACILITY = "facility";
  private static final String EF_HOST = "host";
  private static final String EF_MESSAGE = "message";

  private static final String EF_TIMESTAMP = "timestamp";

  /**
   * Stored values of the config protocol field; buildAndStartServerIfNeeded picks UDP only for 0
   * and TCP for any other value.
   */
  private static final Integer UDP_PROTOCOL = 0;
  private static final Integer TCP_PROTOCOL = 1;

  private static Map<Integer, String> PROTOCOL_VALUES = new HashMap<Integer, String>();

  private static final String V_CONFIG = "config";
  private static final String VF_CONFIG_ENABLED = "enabled";
  private static final String VF_CONFIG_PROTOCOL = "protocol";
  private static final String VF_CONFIG_PORT = "port";

  private static final String VF_CONFIG_PRIORITY_CONVERTER = "converter";
  private static final String VF_CONFIG_PRIORITY_CONVERTER_SEVERITY = "severity";
  private static final String VF_CONFIG_PRIORITY_CONVERTER_LEVEL = "priority";

  private static final TableFormat VFT_CONFIG_PRIORITY_CONVERTER;
  /**
   * Starting severity-to-level mapping, used only to fill the default rows of the converter table;
   * getLevel reads the stored table instead.
   */
  private static final Map<Integer, Integer> DEFAULT_CONVERTION;

  private static final TableFormat VFT_CONFIG;
  private static final TableFormat EFT_SYSLOG;

  public static final String SYSLOG_FILTER_NAME = "syslogFilter";

  static {
    PROTOCOL_VALUES.put(UDP_PROTOCOL, Lres.get().getString("udp"));
    PROTOCOL_VALUES.put(TCP_PROTOCOL, Lres.get().getString("tcp"));

    // Converter table format, sized for eight rows, one for each syslog severity 0 through 7.
    VFT_CONFIG_PRIORITY_CONVERTER = new TableFormat(8, 8);

    FieldFormat ff = FieldFormat.create("<" + VF_CONFIG_PRIORITY_CONVERTER_SEVERITY + "><I><D="
        + Lres.get().getString("convSeverity") + ">");
    ff.setSelectionValues(SyslogHelper.SEVERITY_SELECTION_VALUES);
    // The severity column is read-only, so users edit only the level each severity maps to, and
    // each severity row stays present for getLevel to find.
    ff.setReadonly(true);
    VFT_CONFIG_PRIORITY_CONVERTER.addField(ff);

    ff = FieldFormat.create("<" + VF_CONFIG_PRIORITY_CONVERTER_LEVEL + "><I><D="
        + MessageFormat.format(Lres.get().getString("convLevel"), Cres.get().getString("aggregate")) + ">");
    ff.setSelectionValues(EventLevel.getSelectionValues());
    ff.setExtendableSelectionValues(false);
    VFT_CONFIG_PRIORITY_CONVERTER.addField(ff);

    DEFAULT_CONVERTION = new HashMap<Integer, Integer>();

    // Default mapping of syslog severity (0..7) to event level
    DEFAULT_CONVERTION.put(7, 1);
    DEFAULT_CONVERTION.put(6, 2);
    DEFAULT_CONVERTION.put(5, 2);
    DEFAULT_CONVERTION.put(4, 3);
    DEFAULT_CONVERTION.put(3, 4);
    DEFAULT_CONVERTION.put(2, 4);
    DEFAULT_CONVERTION.put(1, 4);
    // Syslog severity 0 is the most urgent, so it gets the highest level here, 5, while 7 gets 1.
    DEFAULT_CONVERTION.put(0, 5);

    // Config is kept as one record; getConfigDataRecord reads it with rec().
    VFT_CONFIG = new TableFormat(1, 1);
    // Enabled defaults to true.
    VFT_CONFIG.addField(FieldFormat.create(VF_CONFIG_ENABLED, 'B', Lres.get().getString("syslogEnabled"), true));

    FieldFormat ffProtocol =
        FieldFormat.create("<" + VF_CONFIG_PROTOCOL + "><I><D=" + Lres.get().getString("syslogProtocol") + ">");
    ffProtocol.setSelectionValues(PROTOCOL_VALUES);
    VFT_CONFIG.addField(ffProtocol);

    FieldFormat ffPort =
        FieldFormat.create("<" + VF_CONFIG_PORT + "><I><D=" + Lres.get().getString("syslogPort") + ">");
    ffPort.setSelectionValues(SyslogHelper.PORT_SELECTION_VALUES);
    ffPort.setExtendableSelectionValues(true);
    VFT_CONFIG.addField(ffPort);

    // Default value of the converter field: one row for each severity key in
    // SyslogHelper.SEVERITY_SELECTION_VALUES, with its level taken from DEFAULT_CONVERTION, so
    // severity 4 gets level 3.
    DataTable dt = new DataTable(VFT_CONFIG_PRIORITY_CONVERTER);
    for (Integer eachSeverity : SyslogHelper.SEVERITY_SELECTION_VALUES.keySet()) {
      DataRecord rec = dt.addRecord();
      rec.setValue(VF_CONFIG_PRIORITY_CONVERTER_SEVERITY, eachSeverity);
      rec.setValue(VF_CONFIG_PRIORITY_CONVERTER_LEVEL, DEFAULT_CONVERTION.get(eachSeverity));
    }

    VFT_CONFIG.addField(FieldFormat.create(VF_CONFIG_PRIORITY_CONVERTER, 'T', Lres.get()
        .getString("priorityConverter"), dt));

    // Format of the record each fired syslog event carries; timestamp is a date field filled from
    // event.getDate().
    EFT_SYSLOG = new TableFormat(1, 1);
    EFT_SYSLOG.addField("<" + EF_SOURCE + "><S><D=" + Lres.get().getString("source") + "><F=N>");
    EFT_SYSLOG.addField("<" + EF_TIMESTAMP + "><D><D=" + Lres.get().getString("timestamp") + "><F=N>");
    EFT_SYSLOG.addField("<" + EF_MESSAGE + "><S><D=" + Lres.get().getString("message") + ">");
    EFT_SYSLOG.addField("<" + EF_HOST + "><S><D=" + Lres.get().getString("host") + "><F=N>");

    FieldFormat ff1 = FieldFormat.create("<" + EF_FACILITY + "><I><D=" + Lres.get().getString("facility") + ">");
    ff1.setSelectionValues(SyslogHelper.FACILITY_SELECTION_VALUES);
    ff1.setExtendableSelectionValues(true);
    EFT_SYSLOG.addField(ff1);

    // The event's severity column keeps the raw syslog value, shown with severity names.
    ff1 = FieldFormat.create("<" + EF_SEVERITY + "><I><D=" + Lres.get().getString("severity") + ">");
    ff1.setSelectionValues(SyslogHelper.SEVERITY_SELECTION_VALUES);
    ff1.setExtendableSelectionValues(true);

    EFT_SYSLOG.addField(ff1);
  }

  /**
   * Declared after the static block above because static initializers run in source order, and
   * EFT_SYSLOG must already be built here.
   */
  public static final EventDefinition EVENT_DEFINITION = new EventDefinition(E_SYSLOG, EFT_SYSLOG, Lres.get()
      .getString("syslogEvent"), "default");

  static {
    // Default level of the definition; each fired event passes its own level from getLevel.
    EVENT_DEFINITION.setLevel(2);
  }

  public SyslogContextPlugin() {
    super(Lres.get().getString("syslogDescription"));
  }

  @Override
  public void install(ContextManager cm) throws ContextException, PluginException {
    // Built with VFT_CONFIG, so a new config starts with the default converter table.
    VariableDefinition vd =
        new VariableDefinition(V_CONFIG, VFT_CONFIG, true, true, Lres.get().getString("syslogConfig"), "default");

    // The config context must exist before buildAndStartServerIfNeeded and getLevel read V_CONFIG
    // from it.
    createGlobalConfigContext(cm.getRoot(), new VariableDefinition[] { vd });

    Context administrationContext =
        LinkServer.getContextManager().get("administration", LinkServer.getCallerController());
    // Registered before the server starts, so the first incoming message finds the syslog event
    // when it is fired.
    administrationContext.addEventDefinition(EVENT_DEFINITION);

    buildAndAddEventFilter();

    // Config is read once here; a change to enabled, protocol or port applies only on a later
    // install, while the converter table is reread for each message.
    buildAndStartServerIfNeeded(administrationContext);
  }

  @Override
  public void deinstall(ContextManager cm) throws ContextException, PluginException {
    // Stops all syslog4j servers, including the one started by install, then all syslog4j client
    // instances, before the base deinstall runs.
    SyslogServer.shutdown();
    Syslog.shutdown();

    super.deinstall(cm);
  }

  private void buildAndStartServerIfNeeded(Context administrationContext) throws ContextException {
    DataRecord configData = getConfigDataRecord();
    // No config record means no server; getConfigDataRecord has already logged the error.
    if (configData == null)
      return;

    if (configData.getBoolean(VF_CONFIG_ENABLED)) {
      int protocol = configData.getInt(VF_CONFIG_PROTOCOL);
      int port = configData.getInt(VF_CONFIG_PORT);

      // Any protocol value other than 0 gives TCP.
      SyslogServerConfigIF config =
          protocol == UDP_PROTOCOL ? new UDPNetSyslogServerConfig() : new TCPNetSyslogServerConfig();
      config.setPort(port);
      // The handler reads the current config for each message rather than keeping values from
      // startup.
      config.addEventHandler(eventHandler());

      SyslogServer.createThreadedInstance(SYSLOG_SERVER_NAME, config);
    }
  }

  /**
   * Returns the single config record, or null after logging an error when the variable can't be
   * read; used both at startup and by each level lookup.
   */
  private DataRecord getConfigDataRecord() throws ContextException {
    DataTable configDataTable = getGlobalConfigContext().getVariable(V_CONFIG, LinkServer.getCallerController());

    if (configDataTable == null) {
      Logger.getLogger(LOG).error("Unable to get syslog config");
      return null;
    }

    return configDataTable.rec();
  }

  private SyslogServerEventHandlerIF eventHandler() {
    return new SyslogServerEventHandlerIF() {

      public void event(SyslogServerIF syslogServer, SyslogServerEventIF event) {
        try {

          // Uses the event definition's format so the field names match EFT_SYSLOG.
          DataRecord rec = new DataRecord(EVENT_DEFINITION.getFormat());
          // Source is the sender's host name taken from the socket address and may need a reverse
          // DNS lookup, while host is the name the message itself carries.
          rec.setValue(EF_SOURCE, extractInetAddressFrom(event).getHostName());
          int severity = event.getLevel();
          rec.setValue(EF_SEVERITY, severity);
          // Shifting right by 3 divides by 8, undoing the << 3 applied when sending: 32 becomes
          // facility 4.
          rec.setValue(EF_FACILITY, event.getFacility() >> 3);
          rec.setValue(EF_HOST, event.getHost());
          rec.setValue(EF_MESSAGE, event.getMessage());
          rec.setValue(EF_TIMESTAMP, event.getDate());

          int level = getLevel(severity);

          // Fired with the converted level and the record wrapped as a one-row table.
          getAdministrationContext().fireEvent(E_SYSLOG, level, new DataTable(rec));

        } catch (Exception ex) {
          // Any failure, including the reflective address read, drops only this message after
          // logging it, so the server keeps receiving.
          Logger.getLogger(LOG).error("Error while handling Syslog message", ex);
        }
      }

    };
  }

  /**
   * Reads the private inetAddress field of SyslogServerEvent by reflection; it throws
   * NoSuchFieldException if that class has no such field, and the read fails for an event of
   * another class.
   */
  public static InetAddress extractInetAddressFrom(SyslogServerEventIF event) throws NoSuchFieldException,
      IllegalAccessException {
    Field inetAddress = SyslogServerEvent.class.getDeclaredField("inetAddress");
    inetAddress.setAccessible(true);
    return (InetAddress) inetAddress.get(event);
  }

  /**
   * Scans the converter table of the current config for the row with this severity, so severity 3
   * with the default table returns 4; returns 0 when the config is missing or no row matches.
   * Because the config is reread on each call, table edits apply to the next message.
   */
  private int getLevel(int severity) throws ContextException {
    DataRecord configData = getConfigDataRecord();

    if (configData == null)
      return 0;

    DataTable dt = configData.getDataTable(VF_CONFIG_PRIORITY_CONVERTER);

    for (DataRecord eachRecord : dt) {
      if (severity == eachRecord.getInt(VF_CONFIG_PRIORITY_CONVERTER_SEVERITY)) {
        return eachRecord.getInt(VF_CONFIG_PRIORITY_CONVERTER_LEVEL);
      }
    }

    return 0;
  }

  /**
   * Adds a resource builder to the repository; its build runs for a username and creates the
   * syslogFilter filter for that user, with each step using the context returned by create and
   * parameterize running last.
   */
  private void buildAndAddEventFilter() throws ContextException, DataTableException {
    String pattern = ContextUtils.eventFiltersContextName("%");
    // Registers a default event filter showing syslog events.
    RepositoryManager.get().add(
        new DefaultResourceBuilder(pattern, SYSLOG_FILTER_NAME, Cres.get().getString("efEventFilter"), Lres.get()
            .getString("syslogEvents")) {
          @Override
          public void build(String username) throws ContextException {
            EventFilterManager eventFilterManager = EventFilterManager.get();
            EventFilter filter = new EventFilter(getName(), getDescription());

            EventFilterContext fc = eventFilterManager.create(username, filter);

            // Selects the syslog event in the administration context, the same names that install
            // and fireEvent use.
            EventFilterRule rule = new EventFilterRule(getDescription(), "administration", E_SYSLOG);
            rule.setLevel(0);

            eventFilterManager.addRule(fc, rule);

            // Of the standard columns, only level is shown.
            PrimaryVisibleFields pf = new PrimaryVisibleFields();
            pf.setContext(false);
            pf.setEvent(false);
            pf.setData(false);
            pf.setLevel(true);
            pf.setAck(false);

            eventFilterManager.setPrimaryVisibleFields(fc, pf);

            // LinkedHashMap keeps this column order: severity, facility, host, message, timestamp;
            // source is not listed.
            Map<String, Boolean> fields = new LinkedHashMap<String, Boolean>();
            fields.put(EF_SEVERITY, true);
            fields.put(EF_FACILITY, true);
            fields.put(EF_HOST, true);
            fields.put(EF_MESSAGE, true);
            fields.put(EF_TIMESTAMP, true);
            eventFilterManager.setAdditionalVisibleFields(fc, fields);

            FilterParameterizer.parameterize(fc, LinkServer.getCallerController());
          }

        });
  }

  /**
   * Looked up on each call and cast to ServerContext for fireEvent.
   */
  private ServerContext getAdministrationContext() {
    return (ServerContext) LinkServer.getContextManager().get("administration",
        LinkServer.getCallerController());
  }
}
