package com.calvodex.mdh;


public class MDHThreadLocal {
    public static Long getHelpdesk() throws Exception {
        throw new UnsupportedOperationException("Build, start, persistence and the core request operations");
    }
}
