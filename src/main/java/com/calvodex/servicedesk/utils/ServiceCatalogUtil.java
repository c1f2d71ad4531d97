/*
 * Looks up the name of the table that holds a service's custom fields, through one shared instance
 * that getInstance creates on its first call. getServiceTable reads the ServiceFieldsTable rows
 * whose SERVICEID matches and returns the TABLENAME of the first row.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

/**
 * Helpers of the service catalog.
 */
public class ServiceCatalogUtil {

    private static ServiceCatalogUtil serviceCatalogUtil = null;

    public static ServiceCatalogUtil getInstance() throws Exception {
        if (serviceCatalogUtil == null) {
            serviceCatalogUtil = new ServiceCatalogUtil();
        }
        return serviceCatalogUtil;
    }

    /** The custom-field table of the service (table ServiceFieldsTable); fails when it has none. */
    public String getServiceTable(Long serviceId) throws Exception {
        DataObject dobj = DataAccessUtil.getInstance().get("ServiceFieldsTable", new Criteria(Column.getColumn("ServiceFieldsTable", "SERVICEID"), serviceId, QueryConstants.EQUAL));
        // An empty result has no ServiceFieldsTable table, so this check turns a service without a
        // mapping into an exception that names the service id, before any first value is read.
        if (!dobj.containsTable("ServiceFieldsTable")) {
            throw new Exception("No custom-field table for service " + serviceId);
        }
        // When several rows match the service, the first one returned is used.
        return (String) dobj.getFirstValue("ServiceFieldsTable", "TABLENAME");
    }
}
