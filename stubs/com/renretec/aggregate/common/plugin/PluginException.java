// Stand-in for the LinkServer host.
package com.renretec.aggregate.common.plugin;

public class PluginException extends Exception {
}
