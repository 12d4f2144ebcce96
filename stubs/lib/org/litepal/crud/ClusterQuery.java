package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * Replacement for LitePal's ClusterQuery: collects select, where and order, then runs the query
 * in find.
 */
public class ClusterQuery {
    String[] columns;
    String where;
    String[] whereArgs;
    String orderBy;

    public ClusterQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /**
     * The first string is the where clause with ? placeholders, the rest are its values.
     */
    public ClusterQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, columns, where, whereArgs, orderBy);
    }
}
