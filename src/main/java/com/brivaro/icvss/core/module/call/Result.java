package com.brivaro.icvss.core.module.call;

import java.util.ArrayList;
import java.util.List;

/**
 * The codes a call or its transports ended with; the first one added is the result's code.
 */
public class Result {
    private final List<Integer> codes = new ArrayList<>();

    public Result() {
    }

    public Result(int code) {
        add(code);
    }

    public void add(int code) {
        codes.add(code);
    }

    /**
     * Returns 0 when no code was added. Codes added later are kept but do not change this.
     */
    public int getCode() {
        return codes.isEmpty() ? 0 : codes.get(0);
    }
}
