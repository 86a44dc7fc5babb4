// Stand-in for the LinkServer host: the server's contexts, and a start that loads the syslog plug-in.
package com.renretec.linkserver;

import com.renretec.aggregate.common.context.CallerController;
import com.renretec.aggregate.common.context.ContextManager;
import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.server.ServerContext;
import com.renretec.linkserver.context.RepositoryManager;
import com.renretec.linkserver.filter.EventFilterManager;
import com.renretec.linkserver.plugin.context.syslog.SyslogContextPlugin;
import com.renretec.linkserver.plugin.context.syslog.SyslogMessageSender;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.BasicConfigurator;

public class LinkServer {
  private static final ContextManager CONTEXT_MANAGER = new ContextManager();
  private static final CallerController CALLER_CONTROLLER = new CallerController();

  public static ContextManager getContextManager() {
    return CONTEXT_MANAGER;
  }

  public static CallerController getCallerController() {
    return CALLER_CONTROLLER;
  }

  /**
   * Installs the plug-in and the sender, builds the default resources for admin, then takes each
   * line of standard input, as "field=value" pairs, for a call of sendSyslogMessage.
   */
  public static void main(String[] args) throws Exception {
    BasicConfigurator.configure();
    new SyslogContextPlugin().install(CONTEXT_MANAGER);
    ServerContext netmanagement = new ServerContext("netmanagement");
    CONTEXT_MANAGER.add(netmanagement);
    SyslogMessageSender.install(netmanagement);

    RepositoryManager.get().buildDefaultResources("admin");
    System.out.println("Filters of admin: " + EventFilterManager.get().getFilters("admin"));

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null;) {
      if (line.trim().isEmpty())
        continue;
      try {
        DataTable parameters =
            new DataTable(netmanagement.getFunctionDefinition(SyslogMessageSender.F_SEND_SYSLOG).getInputFormat());
        DataRecord rec = parameters.addRecord();
        for (String pair : line.trim().split("\\s+")) {
          String[] field = pair.split("=", 2);
          rec.setValue(field[0], rec.getFormat().getField(field[0]).valueOf(field.length > 1 ? field[1] : ""));
        }
        netmanagement.callFunction(SyslogMessageSender.F_SEND_SYSLOG, CALLER_CONTROLLER, parameters);
      } catch (Exception ex) {
        System.out.println("Cannot send '" + line + "': " + ex);
      }
    }
    // The syslog server goes on until the process is stopped.
    Thread.currentThread().join();
  }
}
