/* Stand-in for the mySPIN SDK's exception (see MySpinServerSDK). */
package com.bosch.myspin.serversdk;

public class MySpinException extends Exception {

    public MySpinException(String message) {
        super(message);
    }
}
