/*
 * Carries a message payload that is either a string or a byte array, plus optional ports, and
 * records which kind it holds in a type code. getStringData checks that code before returning.
 */
package webview.compat;

import java.util.Objects;

/** Compat class for WebMessage. */
public class WebMessageCompat {
    private final String stringData;
    private final byte[] arrayBufferData;
    private final MessagePort[] ports;
    private final int type;

    /**
     * Type 0. The string itself may be null.
     */
    public WebMessageCompat(String data, MessagePort[] ports) {
        stringData = data;
        arrayBufferData = null;
        this.ports = ports;
        type = 0;
    }

    public WebMessageCompat(byte[] arrayBufferData, MessagePort[] ports) {
        // Type 1. A null array throws NullPointerException here.
        this.arrayBufferData = Objects.requireNonNull(arrayBufferData);
        stringData = null;
        this.ports = ports;
        type = 1;
    }

    public String getStringData() {
        checkType(0);
        return stringData;
    }

    private void checkType(int expected) {
        // Calling the accessor for the wrong kind throws IllegalStateException, with both type
        // codes named through typeName.
        if (expected != type) {
            throw new IllegalStateException(
                    "Wrong data accessor type detected. "
                            + typeName(type)
                            + " expected, but got "
                            + typeName(expected));
        }
    }

    private String typeName(int type) {
        switch (type) {
            case 0:
                return "String";
            case 1:
                return "ArrayBuffer";
            default:
                return "Unknown";
        }
    }
}
