/*
 * Base for socket endpoints that hold a SimpleTCPParser and a closed flag; ping delegates to the
 * parser and prints any failure.
 */
package com.brivaro.icvss.nio.base;

public abstract class AbstractWebSocket implements SimpleWebSocket {
    protected SimpleTCPParser parser;
    protected boolean closed = false;

    public abstract void onClosed();
    public SimpleTCPParser getParser(){
        return parser;
    }
    public void ping(){
        try{
            parser.sendPing();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
