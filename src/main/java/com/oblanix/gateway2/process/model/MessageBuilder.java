package com.oblanix.gateway2.process.model;

import com.oblanix.gateway2.process.json.JsonObject2;

/**
 * The head must be set before building; otherwise the "head" entry is written with a null value.
 */
public class MessageBuilder {

    private MessageHead head;

    public void setHead(MessageHead head) {
        this.head = head;
    }

    //带正文的json对象
    public String toJsonWithBody(JsonObject2 body) {
        JsonObject2 object = new JsonObject2();
        object.put("head", head);
        object.put("body", body);
        return object.toJSONString();
    }

    /**
     * @return 转为json格式对象
     */
    public String toJson() {
        JsonObject2 object = new JsonObject2();
        object.put("head", head);
        return object.toJSONString();
    }
}
