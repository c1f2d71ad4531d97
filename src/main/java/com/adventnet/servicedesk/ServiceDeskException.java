package com.adventnet.servicedesk;

/**
 * A failure of the help desk's own logic, with an error code naming it (e.g. 18020: the recipients
 * of a notification could not be found).
 */
public class ServiceDeskException extends Exception {

    private int errorCode;

    public ServiceDeskException(String message, Exception cause) {
        super(message, cause);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
