/*
 * Contract for objects that produce their own JSON text through toJSONString.
 */
package com.oblanix.gateway2.process.json;

public interface JsonConvertible {

    /** 对象转化为 Json字符串 */
    String toJSONString();

}
