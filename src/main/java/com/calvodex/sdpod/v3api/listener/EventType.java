/*
 * Lists the kinds of listener event; UPDATE is the only one.
 */
package com.calvodex.sdpod.v3api.listener;


public enum EventType {
    UPDATE;
}
