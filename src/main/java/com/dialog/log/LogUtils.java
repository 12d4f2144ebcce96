/*
 * Null-safe text helpers for logging: emptiness and content comparison of character sequences,
 * stack trace rendering, and turning any object, arrays included, into readable text.
 */
package com.dialog.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Arrays;

final class LogUtils {

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The same reference, including two nulls, is equal; one null or different lengths is not. Two
     * Strings use equals, and any other mix is compared char by char, so a StringBuilder holding
     * "ab" equals the String "ab".
     */
    static boolean equalsChars(CharSequence first, CharSequence second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        } else {
            int length = first.length();
            if (length != second.length()) {
                return false;
            } else {
                if (first instanceof String && second instanceof String) {
                    return first.equals(second);
                } else {
                    for (int i = 0; i < length; i++) {
                        if (first.charAt(i) != second.charAt(i)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
    }

    static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        } else {
            Throwable t = tr;
            // If any throwable in the cause chain is an UnknownHostException, an empty string is
            // returned instead of a trace.
            while (t != null) {
                if (t instanceof UnknownHostException) {
                    return "";
                }
                t = t.getCause();
            }
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tr.printStackTrace(printWriter);
            // Flushing pushes the PrintWriter's buffered text into the StringWriter before it is
            // read.
            printWriter.flush();
            return stringWriter.toString();
        }
    }

    public static String toStringSafe(Object o) {
        if (o == null) {
            return "null";
        } else if (!o.getClass()
                .isArray()) {
            return o.toString();
        } else {
            if (o instanceof boolean[]) {
                return Arrays.toString((boolean[])((boolean[])o));
            } else if (o instanceof byte[]) {
                return Arrays.toString((byte[])((byte[])o));
            } else if (o instanceof char[]) {
                return Arrays.toString((char[])((char[])o));
            } else if (o instanceof short[]) {
                return Arrays.toString((short[])((short[])o));
            } else if (o instanceof int[]) {
                return Arrays.toString((int[])((int[])o));
            } else if (o instanceof long[]) {
                return Arrays.toString((long[])((long[])o));
            } else if (o instanceof float[]) {
                return Arrays.toString((float[])((float[])o));
            } else if (o instanceof double[]) {
                return Arrays.toString((double[])((double[])o));
            } else {
                // Object arrays use deepToString so nested arrays expand, e.g. new int[][]{{1, 2}}
                // gives "[[1, 2]]".
                return o instanceof Object[]?Arrays.deepToString((Object[])((Object[])o)):"Couldn\'t find a correct type for the object";
            }
        }
    }

}
