package com.calvodex.sdpod.v3api;


public class RequestPolicy {
    public boolean skipAuthorization;
}
