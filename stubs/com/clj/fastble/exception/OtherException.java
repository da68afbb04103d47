// Stand-in for the FastBle library (not served): the error for failures that are not timeouts or GATT errors.
package com.clj.fastble.exception;

/**
 * Used by the stand-in BleManager when there is no connected device.
 */
public class OtherException extends BleException {

    public OtherException(String description) {
        super(ERROR_CODE_OTHER, description);
    }
}
