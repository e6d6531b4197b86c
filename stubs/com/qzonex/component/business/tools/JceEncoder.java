package com.qzonex.component.business.tools;

import com.qq.jce.wup.UniAttribute;

/**
 * Stand-in for the host's struct encoder: one struct to bytes and back, in UniAttribute's
 * encoding (null bytes give null).
 */
public class JceEncoder {

    private static final String STRUCT = "struct";

    public static byte[] encodeWup(Object struct) {
        UniAttribute attribute = new UniAttribute();
        attribute.put(STRUCT, struct);
        return attribute.encode();
    }

    public static Object decodeWup(Class<?> type, byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        UniAttribute attribute = new UniAttribute();
        attribute.decode(buffer);
        return type.cast(attribute.get(STRUCT));
    }
}
