/*
 * Serializes a message head, and optionally a body, into one JSON text under the keys head and
 * body.
 */
package com.oblanix.gateway2.process.model;

import com.alibaba.fastjson.JSONObject;

public class MessageBuilder {

    /**
     * Must be set through setHead before either toJson method runs, or the head entry is null.
     */
    private MessageHead head;

    public MessageBuilder setHead(MessageHead head) {
        this.head = head;
        return this;
    }

    //带正文的json对象
    public String toJsonWithBody(JSONObject body) {
        JSONObject object = new JSONObject();
        // The head bean is stored as an object, so fastjson writes its properties through its
        // getters when toJSONString runs.
        object.put("head", head);
        object.put("body", body);
        return object.toJSONString();
    }

    /**
     * @return 转为json格式对象
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        object.put("head", head);
        return object.toJSONString();
    }
}
