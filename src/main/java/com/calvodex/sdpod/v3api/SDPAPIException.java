package com.calvodex.sdpod.v3api;

import java.util.*;

public class SDPAPIException extends Exception {
    public SDPAPIException(String message, int errorCode) throws Exception {
    }
    public SDPAPIException(int errorCode) throws Exception {
    }
    public SDPAPIException(int errorCode, String inputField) throws Exception {
    }
    public SDPAPIException(int errorCode, List<String> inputFields) throws Exception {
    }
    public int getErrorCode() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
    public String getInputField() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
