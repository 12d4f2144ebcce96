/*
 * Base for model objects that carry an integer id, which subclasses assign directly and callers
 * read through getId.
 */
package com.oblanix.gateway2.process.model;

import java.io.Serializable;

public abstract class Entity implements Serializable, Cloneable {
    private static final long serialVersionUID = 5751616726823631356L;
    protected int id;

    /**
     * @return 返回该对象的id号
     */
    public int getId() {
        return id;
    }

}
