/*
 * The two kinds of operation: GET calls, and UPDATE for every other method.
 */
package com.calvodex.sdpod.v3api;


public enum EntityOperation {
    GET, UPDATE;
}
