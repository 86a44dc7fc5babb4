// Stand-in for the LinkServer host: a context that fires events and holds actions.
package com.renretec.aggregate.common.server;

import com.renretec.aggregate.common.context.Context;
import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.linkserver.action.CallFunctionAction;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ServerContext extends Context {
  private final BlockingQueue<Event> firedEvents = new LinkedBlockingQueue<>();
  private final Map<String, CallFunctionAction> actions = new ConcurrentHashMap<>();

  public ServerContext(String path) {
    super(path);
  }

  public void fireEvent(String name, int level, DataTable data) throws ContextException {
    if (getEventDefinition(name) == null)
      throw new ContextException("No event '" + name + "' in context '" + getPath() + "'");
    Event event = new Event(name, level, data);
    firedEvents.add(event);
    System.out.println("Fired in '" + getPath() + "': " + event);
  }

  /**
   * The events fired so far, oldest first.
   */
  public BlockingQueue<Event> getFiredEvents() {
    return firedEvents;
  }

  public void addActionDefinition(CallFunctionAction action) {
    actions.put(action.getName(), action);
  }

  public CallFunctionAction getActionDefinition(String name) {
    return actions.get(name);
  }

  public static class Event {
    public final String name;
    public final int level;
    public final DataTable data;

    Event(String name, int level, DataTable data) {
      this.name = name;
      this.level = level;
      this.data = data;
    }

    @Override
    public String toString() {
      return name + " at level " + level + " " + data;
    }
  }
}
