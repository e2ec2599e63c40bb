/*
 * Lists the three states a service can be in: started, paused or stopped.
 */
package com.torbevia.ligazmobile;

public enum EnumServiceState {
    started,
    paused,
    stopped
}
