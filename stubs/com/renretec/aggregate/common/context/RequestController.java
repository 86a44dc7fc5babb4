// Stand-in for the LinkServer host: how a request is made; the stand-in passes none.
package com.renretec.aggregate.common.context;

public class RequestController {
}
