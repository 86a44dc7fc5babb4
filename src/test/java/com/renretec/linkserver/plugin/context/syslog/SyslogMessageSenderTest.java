/*
 * Tests SyslogMessageSender end to end through the root context's send action. A static block adds
 * a netmanagement context to the context manager and installs the sender on it once, when the
 * class loads. Each call is built from the input format of that context's F_SEND_SYSLOG function.
 * startServer runs a syslog4j server for a given host and port, and its handler queues into
 * received only the events that match the server's name. send repeats the action until such an
 * event arrives, and tearDown shuts all syslog4j servers down.
 */
package com.renretec.linkserver.plugin.context.syslog;

import static org.junit.Assert.assertEquals;

import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.server.ServerContext;
import com.renretec.linkserver.LinkServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.productivity.java.syslog4j.server.SyslogServer;
import org.productivity.java.syslog4j.server.SyslogServerConfigIF;
import org.productivity.java.syslog4j.server.SyslogServerEventIF;
import org.productivity.java.syslog4j.server.impl.net.tcp.TCPNetSyslogServerConfig;
import org.productivity.java.syslog4j.server.impl.net.udp.UDPNetSyslogServerConfig;

/**
 * Installs the sender on a context of the host and calls it through the root context's action,
 * with syslog4j servers on loopback.
 */
public class SyslogMessageSenderTest {

  /**
   * Static, so the static block below registers and installs it just once, before any test
   * instance runs.
   */
  private static final ServerContext NETMANAGEMENT = new ServerContext("netmanagement");

  static {
    LinkServer.getContextManager().add(NETMANAGEMENT);
    SyslogMessageSender.install(NETMANAGEMENT);
  }

  /**
   * A fresh queue for each test, fed by the handlers of every server that test started.
   */
  private final BlockingQueue<SyslogServerEventIF> received = new LinkedBlockingQueue<>();

  @After
  public void tearDown() {
    SyslogServer.shutdown();
  }

  @Test
  public void udpCallsArriveAtTheHostsTheyName() throws Exception {
    // The second server sits on another loopback address. The later send to secondHost passes only
    // if the call really reaches 127.0.0.2.
    int first = startServer("firstHost", new UDPNetSyslogServerConfig(), "127.0.0.1");
    int second = startServer("secondHost", new UDPNetSyslogServerConfig(), "127.0.0.2");

    SyslogServerEventIF event = send("udp", "127.0.0.1", first, "firstHost");
    // Facility 4 was sent, and the server event reports it shifted into its place in the priority
    // value: 4 << 3 = 32.
    assertEquals(4 << 3, event.getFacility());
    assertEquals(3, event.getLevel());
    send("udp", "127.0.0.2", second, "secondHost");
  }

  /**
   * Capped at 20 s, so a TCP send that blocks fails the test instead of hanging it.
   */
  @Test(timeout = 20000)
  public void tcpCallsArriveAtThePortsTheyName() throws Exception {
    send("tcp", "127.0.0.1", startServer("tcpFirst", new TCPNetSyslogServerConfig(), "127.0.0.1"), "tcpFirst");
    send("tcp", "127.0.0.1", startServer("tcpSecond", new TCPNetSyslogServerConfig(), "127.0.0.1"), "tcpSecond");
  }

  @Test
  public void concurrentCallsTakeTurnsOnTheSharedClient() throws Exception {
    // Port 1 on loopback has no server behind it. The test checks only that 2 × 500 calls from two
    // threads through the shared client finish without an exception.
    DataTable parameters = parameters("udp", "127.0.0.1", 1, "concurrent");
    Callable<Void> calls = () -> {
      for (int i = 0; i < 500; i++)
        root().getActionDefinition(SyslogMessageSender.F_SEND_SYSLOG).execute(LinkServer.getCallerController(), parameters);
      return null;
    };
    FutureTask<Void> other = new FutureTask<>(calls);
    new Thread(other).start();
    // The current thread makes its own 500 calls while the other thread runs. get then waits for
    // the other thread and rethrows any failure it had, wrapped in an ExecutionException.
    calls.call();
    other.get();
  }

  private int startServer(String name, SyslogServerConfigIF config, String host) throws IOException {
    // Binding to port 0 on the given address picks a free port there. The socket is closed before
    // the syslog4j server takes that port.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(host))) {
      config.setPort(socket.getLocalPort());
    }
    config.setHost(host);
    // Each test sends the server's own name as the message, so only events that the matcher for
    // this name accepts are queued.
    config.addEventHandler((server, event) -> {
      if (new SyslogServerEventMatcher(name).matches(event))
        received.add(event);
    });
    // The threaded instance starts listening on its own thread and may not be ready when this
    // returns, which is why send resends.
    SyslogServer.createThreadedInstance(name, config);
    return config.getPort();
  }

  /**
   * Runs the root context's action until the server, which starts on its own thread, receives the
   * message.
   */
  private SyslogServerEventIF send(String protocol, String host, int port, String message) throws Exception {
    DataTable parameters = parameters(protocol, host, port, message);
    // At most 50 rounds, each waiting until 100 ms pass with nothing queued, so at least about 5 s
    // go by before the AssertionError.
    for (int i = 0; i < 50; i++) {
      root().getActionDefinition(SyslogMessageSender.F_SEND_SYSLOG).execute(LinkServer.getCallerController(), parameters);
      for (SyslogServerEventIF event; (event = received.poll(100, TimeUnit.MILLISECONDS)) != null;) {
        if (new SyslogServerEventMatcher(message).matches(event))
          return event;
      }
    }
    throw new AssertionError("Nothing arrived at " + host + ":" + port);
  }

  private DataTable parameters(String protocol, String host, int port, String message) throws Exception {
    // The table takes the input format of the sender function on netmanagement, so every name set
    // below must be a field of that format.
    DataTable parameters = new DataTable(NETMANAGEMENT.getFunctionDefinition(SyslogMessageSender.F_SEND_SYSLOG)
        .getInputFormat());
    DataRecord rec = parameters.addRecord();
    rec.setValue("protocol", protocol);
    rec.setValue("host", host);
    rec.setValue("port", port);
    rec.setValue("message", message);
    // These are the facility and level that udpCallsArriveAtTheHostsTheyName expects on arrival.
    rec.setValue("facility", 4);
    rec.setValue("level", 3);
    return parameters;
  }

  /**
   * The action is looked up on the root context, even though the function itself was installed on
   * netmanagement.
   */
  private static ServerContext root() {
    return (ServerContext) LinkServer.getContextManager().getRoot();
  }
}
