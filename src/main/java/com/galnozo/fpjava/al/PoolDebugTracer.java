package com.galnozo.fpjava.al;

/**
 * Thrown and caught at once by JdbcConnectionPool when request tracing is on
 * ("debug" in the JDBC config), only to carry the requester's stack trace to
 * the debug log.
 */
class PoolDebugTracer extends Exception {

  /**
   * This message heads the stack trace written to the debug log.
   */
  PoolDebugTracer() {
    super("JDBC connection requested");
  }
}
