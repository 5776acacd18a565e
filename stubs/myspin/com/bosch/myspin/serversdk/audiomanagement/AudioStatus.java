/* Stand-in for the mySPIN SDK's audio enum (see MySpinServerSDK). */
package com.bosch.myspin.serversdk.audiomanagement;

public enum AudioStatus {
    Open, Closed
}
