package com.adventnet.servicedesk;


public class ServiceDeskException extends Exception {
    public ServiceDeskException(String message, Exception cause) {
    }
    public void setErrorCode(int errorCode) {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
