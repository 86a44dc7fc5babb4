// Stand-in for the LinkServer host: who calls; the stand-in checks no permissions.
package com.renretec.aggregate.common.context;

public class CallerController {
}
