package com.calvodex.sdpod.v3api;

/**
 * The checks a call may leave out.
 */
public class RequestPolicy {
    public boolean skipAuthorization;
    /**
     * Leaves out the request handler's basic validation (editing a closed request needs the
     * EditClosedRequest role).
     */
    public boolean skipBasicValidation;
}
