// Stand-in for the Kuaishou tracking SDK (TurboAgent), which no registry serves.
package com.kwai.monitor.log;

/**
 * Supplies the device's advertising id to TurboAgent; read each time it is needed.
 */
public interface OAIDProxy {
    String getOAID();
}
