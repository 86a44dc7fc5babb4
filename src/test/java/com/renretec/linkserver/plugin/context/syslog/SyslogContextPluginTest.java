/*
 * Installs a SyslogContextPlugin on the context manager and checks what its syslog server makes of
 * messages sent over loopback. setUp finds a free port and passes it in through the system
 * property config.port, which the plug-in's config variable takes as its stored value when install
 * creates it. Each test sets config.protocol or config.enabled before install, and tearDown clears
 * them and shuts the syslog4j servers down. The receive helper sends a syslog line again and
 * again, polling the administration context's fired events until one carries that message, because
 * the server starts listening on its own thread.
 */
package com.renretec.linkserver.plugin.context.syslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.server.ServerContext;
import com.renretec.linkserver.LinkServer;
import com.renretec.linkserver.context.RepositoryManager;
import com.renretec.linkserver.filter.EventFilterManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.productivity.java.syslog4j.Syslog;
import org.productivity.java.syslog4j.server.SyslogServer;

/**
 * Installs the plug-in as the host does, its settings given as the host's stored values.
 */
public class SyslogContextPluginTest {

  private final SyslogContextPlugin plugin = new SyslogContextPlugin();

  private int port;

  @Before
  public void setUp() throws IOException {
    // Binding to port 0 lets the system pick a free port. The socket is closed at once so that the
    // plug-in's server can bind the same port.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
    System.setProperty("config.port", String.valueOf(port));
  }

  @After
  public void tearDown() {
    // Stops every syslog4j server, so the next test can bind its own fresh port under the same
    // instance name. config.port needs no clearing because setUp sets it again before each test.
    SyslogServer.shutdown();
    System.clearProperty("config.protocol");
    System.clearProperty("config.enabled");
  }

  @Test
  public void udpMessageFiresSyslogEventAtConvertedLevel() throws Exception {
    plugin.install(LinkServer.getContextManager());

    ServerContext.Event event = receive(35, "hello");

    // Priority 35 gives facility 35 / 8 = 4 and severity 35 % 8 = 3. The plug-in's default
    // converter turns severity 3 into event level 4.
    assertEquals(4, event.level);
    assertEquals("{source=localhost, timestamp=" + event.data.rec().getValue("timestamp")
        + ", message=hello, host=127.0.0.1, facility=4, level=3}", event.data.rec().toString());
  }

  @Test
  public void tcpMessageFiresSyslogEvent() throws Exception {
    // Any value set here makes receive send over a TCP socket instead of a datagram; the value 1
    // is what selects TCP in the plug-in.
    System.setProperty("config.protocol", "1");
    plugin.install(LinkServer.getContextManager());

    // Priority 134 gives facility 134 / 8 = 16 and severity 134 % 8 = 6.
    DataRecord rec = receive(134, "over tcp").data.rec();

    assertNotNull(rec.getValue("timestamp"));
    assertEquals("{source=localhost, timestamp=" + rec.getValue("timestamp")
        + ", message=over tcp, host=127.0.0.1, facility=16, level=6}", rec.toString());
  }

  @Test
  public void disabledConfigStartsNoServer() throws Exception {
    System.setProperty("config.enabled", "false");
    plugin.install(LinkServer.getContextManager());

    // exists is false when no syslog4j server was created under the name aggregate, the name this
    // test expects the plug-in to use.
    assertFalse(SyslogServer.exists("aggregate"));
  }

  @Test
  public void converterEditAppliesToNextMessage() throws Exception {
    plugin.install(LinkServer.getContextManager());
    assertEquals(4, receive(3, "before").level);

    DataRecord row = null;
    // Scans the converter table in the plug-in's config variable for the row of severity 3; if
    // several rows match, the last one wins. If none matches, row stays null and the next line
    // fails.
    for (DataRecord each : plugin.getGlobalConfigContext().getVariable("config", null).rec().getDataTable("converter"))
      row = each.getInt("severity") == 3 ? each : row;
    // The row is edited in place with no store step, and the next message with priority 3
    // (facility 0, severity 3) already fires at level 1.
    row.setValue("priority", 1);
    assertEquals(1, receive(3, "after").level);

    // A severity that no row stands for fires at level 0.
    row.setValue("severity", 8);
    assertEquals(0, receive(3, "unconverted").level);
  }

  @Test
  public void deinstallShutsSyslogClientsDown() throws Exception {
    plugin.install(LinkServer.getContextManager());
    // Creates the syslog4j client instance named udp, so deinstall has a client to shut down.
    Syslog.getInstance("udp");

    plugin.deinstall(LinkServer.getContextManager());

    assertFalse(Syslog.exists("udp"));
  }

  @Test
  public void defaultResourcesGiveEachUserSyslogFilter() throws Exception {
    plugin.install(LinkServer.getContextManager());

    for (String user : new String[] { "alice", "bob" }) {
      // The expected text is one filter per user, with a single rule that lets the administration
      // context's syslog event through from level 0, plus the primary and data fields the filter
      // shows.
      RepositoryManager.get().buildDefaultResources(user);
      assertEquals("[syslogFilter (Syslog events) of " + user + ": rules [administration/syslog at level 0], "
          + "primary fields {context=false, event=false, data=false, level=true, ack=false}, "
          + "fields {level=true, facility=true, host=true, message=true, timestamp=true}]",
          EventFilterManager.get().getFilters(user).toString());
    }
  }

  /**
   * Sends the message until the server, which starts on its own thread, fires an event for it.
   */
  private ServerContext.Event receive(int priority, String message) throws Exception {
    byte[] line = ("<" + priority + ">Dec 16 05:06:20 127.0.0.1 " + message).getBytes("UTF-8");
    InetAddress loopback = InetAddress.getLoopbackAddress();
    ServerContext administration = (ServerContext) LinkServer.getContextManager().get("administration", null);
    // Each round sends once and then polls until 100 ms pass with no event, so the helper waits at
    // least about 5 s before it fails.
    for (int i = 0; i < 50; i++) {
      // UDP is used whenever no protocol is set. An unconnected datagram send does not fail when
      // nothing listens yet, so only the TCP branch has to swallow an IOException (a refused
      // connection) and try again in the next round.
      if (System.getProperty("config.protocol") == null) {
        try (DatagramSocket socket = new DatagramSocket(0, loopback)) {
          socket.send(new DatagramPacket(line, line.length, loopback, port));
        }
      } else {
        try (Socket socket = new Socket(loopback, port)) {
          socket.getOutputStream().write(line);
          // The newline ends the line, so the TCP server reads it as one complete message.
          socket.getOutputStream().write('\n');
        } catch (IOException notListeningYet) {
        }
      }
      for (ServerContext.Event event; (event = administration.getFiredEvents().poll(100, TimeUnit.MILLISECONDS)) != null;) {
        // Events for other messages are dropped. A message can arrive several times because it is
        // resent every round, and the first event that matches is returned.
        if (event.data.rec().getString("message").equals(message))
          return event;
      }
    }
    throw new AssertionError("No syslog event for " + message);
  }
}
