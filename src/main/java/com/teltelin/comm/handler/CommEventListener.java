/*
 * An empty interface with no methods for callers to implement.
 */
package com.teltelin.comm.handler;

public interface CommEventListener {
}
