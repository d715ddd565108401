package com.dw.sdk.exception;

/**
 * Thrown by the official SDK's entry points (DWPlatform.initSDK) when they cannot go on.
 */
public class DwException extends Exception {

    /**
     * Carries only a message and no cause.
     */
    public DwException(String message) {
        super(message);
    }
}
