package com.calvodex.servicedesk.security;

/**
 * Encodes text for HTML.
 */
public class XSSEncoder {

    private static final XSSEncoder xssEncoder = new XSSEncoder();

    public static XSSEncoder getInstance() throws Exception {
        return xssEncoder;
    }

    /** The text with &amp;, &lt;, &gt;, &quot; and &#39; written as entities. */
    public String encodeHTML(String value) throws Exception {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
