package com.qq.jce.wup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Stand-in for the host's named-value wire container: values put under names are encoded to
 * bytes (Java serialization of the name/value map) and decoded back from them.
 */
public class UniAttribute {

    private HashMap<String, Object> mValues = new HashMap<String, Object>();
    private String mEncodeName = "utf8";

    /**
     * The name set here is stored in mEncodeName, but neither encode nor decode in this stub reads
     * it; the real UniAttribute uses it as the charset for its encoded strings.
     */
    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public void put(String name, Object value) {
        mValues.put(name, value);
    }

    public Object get(String name) {
        return mValues.get(name);
    }

    public boolean containsKey(String name) {
        return mValues.containsKey(name);
    }

    public byte[] encode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(mValues);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot encode " + mValues, e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer))) {
            mValues = (HashMap<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("cannot decode", e);
        }
    }
}
