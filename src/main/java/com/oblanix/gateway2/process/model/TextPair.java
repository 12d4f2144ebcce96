/*
 * Immutable pair of strings, set once in the constructor and read through two getters.
 */
package com.oblanix.gateway2.process.model;

/**
 * 一对字符串
 */

public class TextPair {
    private String first;
    private String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
