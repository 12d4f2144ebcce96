/*
 * Header for a message: protocol version, status code, method name, session, a millisecond
 * timestamp and a check value derived from that timestamp. Each constructor that takes arguments
 * stamps the current time, derives ukey from it and fixes the version at V2.0. The no-argument
 * constructor leaves every field null or 0, so its values come only from the setters.
 */
package com.oblanix.gateway2.process.model;

import com.oblanix.gateway2.util.FileEncoder;

import java.io.Serializable;

/**
 * @Description 封装消息的heard
 **/
public class MessageHead implements Serializable {

    private int status;
    private String method;
    private String ts;
    private String ukey;
    private String session;
    private String proto_version;

    public MessageHead() {
    }

    /**
     * ts is the current time in milliseconds as decimal text, for example 12345 becomes "12345",
     * and ukey is FileEncoder's encoding of that text.
     */
    public MessageHead(int status, String session, String method) {
        setProto_version("V2.0");
        this.status = status;
        this.session = session;
        this.method = method;
        this.ts = "" + System.currentTimeMillis();
        // Must run after ts is assigned; reversing the two lines would encode a null timestamp.
        this.ukey = FileEncoder.encode(ts);
    }

    public MessageHead(String session, String method) {
        setProto_version("V2.0");
        this.session = session;
        this.method = method;
        this.ts = "" + System.currentTimeMillis();
        this.ukey = FileEncoder.encode(ts);
    }

    /**
     * Leaves session null and status 0.
     */
    public MessageHead(String method) {
        setProto_version("V2.0");
        this.method = method;
        this.ts = "" + System.currentTimeMillis();
        this.ukey = FileEncoder.encode(ts);
    }

    /**
     * @Description 状态码
     **/
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @Description 返回请求类型
     **/
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @Description 返回时间戳
     **/
    public String getTs() {
        return ts;
    }

    /**
     * Does not recompute ukey, so replacing the timestamp here leaves ukey derived from the old
     * value unless setUkey is also called.
     */
    public void setTs(String ts) {
        this.ts = ts;
    }

    /**
     * @Description 返回时间戳校验信息
     **/
    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getProto_version() {
        return proto_version;
    }

    public void setProto_version(String proto_version) {
        this.proto_version = proto_version;
    }

}
