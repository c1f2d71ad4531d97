package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.message.EntityMessages;
import java.util.*;

public class AllowedValues {
    public AllowedValues(String name, ListInfo listInfo) throws Exception {
    }
    public void add(HashMap<String,Object> value) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
    public void addMessages(EntityMessages messages) throws Exception {
        throw new UnsupportedOperationException("Links, merge, tags, trash, move, SLA, checklists, questions and the new form");
    }
}
