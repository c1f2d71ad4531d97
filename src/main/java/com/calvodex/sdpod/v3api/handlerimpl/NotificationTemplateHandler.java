/*
 * Lists NotificationContent templates: a query picks rows by module and sorts them by id
 * ascending, each row becomes a NotificationTemplateBean, ListInfo.matches filters those beans in
 * memory, and ListInfo.page cuts one page and fills the list_info returned with it.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.NotificationTemplateBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the templates of NotificationContent: entity reply_template the reply templates (module
 * ReplyTemplate), entity notification_template every other template.
 */
public class NotificationTemplateHandler {

    /**
     * Puts the templates, as NotificationTemplateBean in id order, that match list_info's
     * search_criteria into the response, paged by list_info.
     */
    public void list(APIRequest apiRequest) throws Exception {
        boolean replyTemplates = "reply_template".equals(apiRequest.entity.getName());
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("NotificationContent"));
        sq.addSelectColumn(Column.getColumn("NotificationContent", "*"));
        // EQUAL for the reply_template entity, NOT_EQUAL for any other, so the two lists split the
        // table by whether MODULE is ReplyTemplate.
        sq.setCriteria(new Criteria(Column.getColumn("NotificationContent", "MODULE"), "ReplyTemplate", replyTemplates ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL));
        sq.addSortColumn(new SortColumn(Column.getColumn("NotificationContent", "NOTIFICATIONCONTENTID"), true));
        // list_info may be absent; null then means no filter and the default page of rows 1 to
        // 100.
        JSONObject listInfo = apiRequest.inputData.getInputJSON().optJSONObject("list_info");
        List<JSONObject> templates = new ArrayList<JSONObject>();
        for (Row row : DataAccessUtil.getInstance().get(sq).getRows("NotificationContent")) {
            NotificationTemplateBean template = new NotificationTemplateBean(row);
            // Criteria apply to the bean's keys, so they can name id, subject, content, module,
            // type or mode, e.g. mode SMS.
            if (ListInfo.matches(template, listInfo == null ? null : listInfo.opt("search_criteria"))) {
                templates.add(template);
            }
        }
        JSONObject outListInfo = new JSONObject();
        apiRequest.er.setData(ListInfo.page(templates, listInfo, outListInfo));
        apiRequest.er.setListInfo(outListInfo);
    }
}
