package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.json.JSONObject;

public class WOTemplateUtil {
    private static WOTemplateUtil woTemplateUtil = null;

    public static synchronized WOTemplateUtil getInstance() throws Exception {
        if (woTemplateUtil == null) {
            woTemplateUtil = new WOTemplateUtil();
        }
        return woTemplateUtil;
    }
    /**
     * The Table.COLUMN of the custom field with this alias id (ColumnAlias); fails when there is none.
     */
    public String getColumnNameForColumnAliasId(Long columnAliasId) throws Exception {
        DataObject aliasDO = DataAccessUtil.getInstance().get("ColumnAlias", new Criteria(Column.getColumn("ColumnAlias", "COLUMNALIASID"), columnAliasId, QueryConstants.EQUAL));
        if (!aliasDO.containsTable("ColumnAlias")) {
            throw new Exception("No custom field with alias id " + columnAliasId);
        }
        return aliasDO.getFirstValue("ColumnAlias", "TABLENAME") + "." + aliasDO.getFirstValue("ColumnAlias", "COLUMNNAME");
    }
    /**
     * The service the template belongs to, or null.
     */
    public Long getParentService(Long templateId) throws Exception {
        return (Long) WorkOrderUtil.getInstance().getRequestValue("WorkOrderTemplate", "SERVICEID", templateId, "TEMPLATEID");
    }
    /**
     * Null when no template has the id.
     */
    public String getTemplateName(Long templateId) throws Exception {
        return (String) WorkOrderUtil.getInstance().getRequestValue("WorkOrderTemplate", "TEMPLATENAME", templateId, "TEMPLATEID");
    }
    /**
     * The template's fields (TemplateFields) keyed by name, each {"mandatory": ISMANDATORY}; a udf stored as
     * "udf_fields.udf_char1" is keyed "udf_char1". Every user and mode ("edit" is the only one asked) sees them all.
     */
    public JSONObject getTemplateFieldsJSON(Long templateId, Long userId, String mode) throws Exception {
        JSONObject fields = new JSONObject();
        DataObject fieldsDO = DataAccessUtil.getInstance().get("TemplateFields", new Criteria(Column.getColumn("TemplateFields", "TEMPLATEID"), templateId, QueryConstants.EQUAL));
        for (Row row : fieldsDO.getRows("TemplateFields")) {
            fields.put(((String) row.get("FIELDNAME")).replaceFirst("^udf_fields\\.", ""), new JSONObject().put("mandatory", Boolean.TRUE.equals(row.get("ISMANDATORY"))));
        }
        return fields;
    }
}
