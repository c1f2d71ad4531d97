package com.calvodex.sdpod.v3api;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A failure of an API call with its status code: given a resource key or a final message, or the
 * input fields at fault.
 */
public class SDPAPIException extends Exception {
    private int errorCode;
    private List<String> inputFields = new ArrayList<String>();

    public SDPAPIException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SDPAPIException(int errorCode) {
        this((String) null, errorCode);
    }

    public SDPAPIException(int errorCode, String inputField) {
        this(errorCode);
        inputFields.add(inputField);
    }

    public SDPAPIException(int errorCode, List<String> inputFields) {
        this(errorCode);
        this.inputFields.addAll(inputFields);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getInputField() {
        return inputFields.isEmpty() ? null : inputFields.get(0);
    }

    public List<String> getInputFields() {
        return inputFields;
    }

    /**
     * The text of the resource key the exception was given, or the message itself when it is no key.
     */
    @Override
    public String getLocalizedMessage() {
        try {
            return getMessage() == null ? null : ResourceBundle.getBundle("messages").getString(getMessage());
        } catch (MissingResourceException e) {
            return getMessage();
        }
    }
}
