package com.adventnet.servicedesk.helpdesk;

/**
 * One entry of a pick list: the id (for placeholder lists, the placeholder) and the name shown.
 */
public class CommonListForm {

    private String id;

    private String name;

    public CommonListForm() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
