/*
 * Registers a sendSyslogMessage function on the given context and a matching action on the root
 * context, both limited to manager permissions. The function reads protocol, target host and port,
 * message, facility, severity and two send flags from its single parameter record. It configures
 * the syslog4j client for that protocol, logs one message, and shuts the client down before
 * returning no data. The action calls the function in the given context after showing a dialog for
 * its parameters.
 */
package com.renretec.linkserver.plugin.context.syslog;

import com.renretec.aggregate.common.Cres;
import com.renretec.aggregate.common.context.CallerController;
import com.renretec.aggregate.common.context.Context;
import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.context.FunctionDefinition;
import com.renretec.aggregate.common.context.FunctionImplementation;
import com.renretec.aggregate.common.context.RequestController;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.datatable.FieldFormat;
import com.renretec.aggregate.common.datatable.TableFormat;
import com.renretec.aggregate.common.security.ServerPermissionChecker;
import com.renretec.aggregate.common.server.ServerContext;
import com.renretec.linkserver.LinkServer;
import com.renretec.linkserver.action.CallFunctionAction;

import java.util.HashMap;

import org.productivity.java.syslog4j.Syslog;
import org.productivity.java.syslog4j.SyslogConfigIF;
import org.productivity.java.syslog4j.SyslogIF;
import org.productivity.java.syslog4j.impl.net.AbstractNetSyslogConfigIF;

public class SyslogMessageSender {

  public static final String F_SEND_SYSLOG = "sendSyslogMessage";

  private static final String FIF_PROTOCOL = "protocol";

  private static final String FIF_HOST = "host";

  private static final String FIF_PORT = "port";

  private static final String FIF_MESSAGE = "message";

  private static final String FIF_FACILITY = "facility";

  private static final String FIF_LEVEL = "level";

  private static final String FIF_SEND_NAME = "sendName";

  private static final String FIF_SEND_TIMESTAMP = "sendTimestamp";

  /**
   * Parameter format with defaults of the loopback host, port 514 (the standard syslog port), name
   * not sent and timestamp sent.
   */
  private static final TableFormat FIFT_SEND_SYSLOG = new TableFormat(1, 1);

  static {
    FIFT_SEND_SYSLOG.addFields(new FieldFormat[] {

    FieldFormat.create(FIF_PROTOCOL, 'S', Lres.get().getString("syslogProtocol")).setSelectionValues(new HashMap() {

      {
        // The keys are the protocol names passed to Syslog.getInstance; the values are display
        // labels.
        put("udp", "UDP");
        put("tcp", "TCP");
      }
    }),

    FieldFormat.create(FIF_HOST, 'S', Lres.get().getString("host"), "127.0.0.1"),

    FieldFormat.create(FIF_PORT, 'I', Lres.get().getString("syslogPort"), 514),

    FieldFormat.create(FIF_MESSAGE, 'S', Cres.get().getString("message")),

    FieldFormat.create(FIF_FACILITY, 'I', Lres.get().getString("facility")).setSelectionValues(SyslogHelper.FACILITY_SELECTION_VALUES),

    FieldFormat.create(FIF_LEVEL, 'I', Lres.get().getString("severity")).setSelectionValues(SyslogHelper.SEVERITY_SELECTION_VALUES),

    FieldFormat.create(FIF_SEND_NAME, 'B', Lres.get().getString("sendName"), false),

    FieldFormat.create(FIF_SEND_TIMESTAMP, 'B', Lres.get().getString("sendTimestamp"), true),

    });
  }

  /**
   * The action built below points back at this same context, so the function and the action refer
   * to one definition.
   */
  public static void install(Context netmanagementContext) {

    FunctionDefinition fd =
        new FunctionDefinition(F_SEND_SYSLOG, FIFT_SEND_SYSLOG, TableFormat.EMPTY_FORMAT, Lres.get().getString("sendSyslogMessage"));
    fd.setPermissions(ServerPermissionChecker.getManagerPermissions());

    fd.setImplementation(new FunctionImplementation() {

      // One call at a time: each sets up and shuts down the shared client.
      public synchronized DataTable execute(Context con, FunctionDefinition def, CallerController caller, RequestController request, DataTable parameters) throws ContextException {
        String protocol = parameters.rec().getString(FIF_PROTOCOL);
        String host = parameters.rec().getString(FIF_HOST);
        int port = parameters.rec().getInt(FIF_PORT);
        String message = parameters.rec().getString(FIF_MESSAGE);
        int facility = parameters.rec().getInt(FIF_FACILITY);
        int level = parameters.rec().getInt(FIF_LEVEL);
        boolean sendLocalName = parameters.rec().getBoolean(FIF_SEND_NAME);
        boolean sendLocalTimestamp = parameters.rec().getBoolean(FIF_SEND_TIMESTAMP);

        // The protocol string must be a name syslog4j knows, such as udp or tcp from the selection
        // list.
        SyslogIF client = Syslog.getInstance(protocol);
        SyslogConfigIF config = client.getConfig();

        // Each call names its own host, so the shared instance must not keep an earlier address.
        ((AbstractNetSyslogConfigIF) config).setCacheHostAddress(false);
        // Written before the shutdown below, not later on a writer thread.
        ((AbstractNetSyslogConfigIF) config).setThreaded(false);
        config.setHost(host);
        config.setPort(port);
        // Facility is sent shifted left by 3, the syslog priority form, so facility 4 becomes 32;
        // the receiving plugin shifts it back.
        config.setFacility(facility << 3);
        config.setSendLocalName(sendLocalName);
        config.setSendLocalTimestamp(sendLocalTimestamp);

        // The level is the chosen syslog severity 0 to 7, sent as is, not run through the plugin's
        // converter table.
        client.log(level, message);

        // Because the client is shut down after each message, the next call sets host, port and
        // flags from scratch.
        client.shutdown();

        // No output, matching the TableFormat.EMPTY_FORMAT declared for results.
        return null;
      }
    });

    netmanagementContext.addFunctionDefinition(fd);

    // The action goes on the root context, while the function stays on netmanagementContext.
    ServerContext rootContext = (ServerContext) LinkServer.getContextManager().getRoot();

    CallFunctionAction action =
        new CallFunctionAction(F_SEND_SYSLOG, Lres.get().getString("sendSyslogMessage"), netmanagementContext, F_SEND_SYSLOG);
    action.setGroup(Lres.get().getString("networkManagementActionsGroup"));
    // The dialog lets users fill the FIFT_SEND_SYSLOG fields before the call.
    action.setShowParamsDialog(true);
    action.setPermissions(ServerPermissionChecker.getManagerPermissions());

    rootContext.addActionDefinition(action);
  }
}
