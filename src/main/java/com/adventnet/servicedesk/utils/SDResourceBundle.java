package com.adventnet.servicedesk.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the resource bundle for a user.
 */
public class SDResourceBundle {
    private ResourceBundle bundle;

    public SDResourceBundle(Long userId) throws Exception {
        bundle = ResourcesUtil.getInstance().getResourceBundle(null);
    }

    public String getString(String key) throws Exception {
        return bundle.getString(key);
    }

    /**
     * The text with {0}, {1}... replaced by the arguments.
     */
    public String getString(String key, Object[] args) throws Exception {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
