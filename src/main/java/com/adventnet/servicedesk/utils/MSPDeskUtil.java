package com.adventnet.servicedesk.utils;


import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Request-side helpers of the MSP and SCP editions: the account of a request (WorkOrder_Account),
 * the account placeholders, and the SCP names of placeholders (a requester is a customer there).
 */
public class MSPDeskUtil {

    /** The account the request belongs to, or null. */
    public Long getWOAccountId(Long woId) throws Exception {
        return (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrder_Account", "ACCOUNTID", woId, "WORKORDERID");
    }

    /** The SCP name of a placeholder; for example $RequesterName becomes $CustomerName. */
    public String getOptionName(String optionName) {
        return optionName.replace("Requester", "Customer");
    }

    /** The map with every placeholder renamed by getOptionName, labels kept. */
    public HashMap getSCPPlaceholderMap(HashMap map) {
        HashMap renamed = new HashMap();
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            renamed.put(getOptionName((String) e.getKey()), e.getValue());
        }
        return renamed;
    }

    /** Types that offer the account placeholders although they carry no site or task fields. */
    public List mspVariablesSupportedNotifType() throws Exception {
        return Arrays.asList("Announcement_Notify");
    }

    /** Adds the account placeholders to the map and returns it. */
    public HashMap addMSPVariables(HashMap map, ResourceBundle bundle) throws Exception {
        map.put("$AccountName", bundle.getString("sdp.msp.account.name"));
        return map;
    }
}
