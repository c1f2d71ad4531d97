/*
 * Lists the two outcomes a response message can have.
 */
package com.calvodex.sdpod.v3api.message;


public enum MessageType {
    SUCCESS, FAILED;
}
