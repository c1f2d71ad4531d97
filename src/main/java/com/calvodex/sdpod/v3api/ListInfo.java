package com.calvodex.sdpod.v3api;


public class ListInfo {
    public ListInfo() throws Exception {
    }
}
