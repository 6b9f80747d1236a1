/*
 * Identifies a store connection by a string id. Both equality and ordering compare only that
 * string. In journal storage the id is held as its Java object serialization form, computed once
 * in the constructor, and written with a 4-byte length prefix. Deserializing reads the prefix and
 * bytes back and rebuilds the string from them.
 */
package jeus.store.journal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import jeus.store.StoreConnectionId;
import jeus.store.StoreConnectionIdException;

/**
 * store connection id used for the {@link JournalStore}
 */
class JournalStoreConnectionId implements StoreConnectionId, JournalSerializable, Comparable {
    private String id;
    private byte[] serializedData;

    /**
     * Leaves both fields null, so one of the deserialize methods must run before serialize,
     * hashCode, equals or toString.
     */
    JournalStoreConnectionId() {
    }

    /**
     * Serializes the string once at construction so that each later write copies cached bytes
     * instead of re-serializing.
     */
    JournalStoreConnectionId(String id) throws StoreConnectionIdException {
        this.id = id;
        ByteArrayOutputStream bbOut = new ByteArrayOutputStream();
        try {
            @SuppressWarnings("resource")
            ObjectOutputStream objOut = new ObjectOutputStream(bbOut);
            objOut.writeObject(id);
            objOut.flush();
            this.serializedData = bbOut.toByteArray();
        } catch (IOException e) {
            throw new StoreConnectionIdException(e);
        }
    }

    /**
     * The 4 bytes are the int length prefix written by both serialize methods. For example, 20
     * serialized bytes give 24.
     */
    public int getSerialDataLength() {
        return 4 + serializedData.length;
    }

    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        buffer.putInt(serializedData.length);
        buffer.put(serializedData);
    }

    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        output.writeInt(serializedData.length);
        output.write(serializedData);
    }

    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        int length = buffer.getInt();
        serializedData = new byte[length];
        buffer.get(serializedData);

        try {
            deserializeId();
        } catch (IOException e) {
            throw new JournalStoreException(e);
        }
    }

    /**
     * Unlike the ByteBuffer variant, this one lets an IOException from rebuilding the id propagate
     * unwrapped.
     */
    public void deserialize(DataInput input) throws JournalStoreException, IOException {
        int length = input.readInt();
        serializedData = new byte[length];
        input.readFully(serializedData);
        deserializeId();
    }

    private void deserializeId() throws JournalStoreException, IOException {
        ByteArrayInputStream bbInput = new ByteArrayInputStream(serializedData);

        try {
            @SuppressWarnings("resource")
            ObjectInputStream objInput = new ObjectInputStream(bbInput);
            this.id = (String) objInput.readObject();
        } catch (ClassNotFoundException e) {
            throw new JournalStoreException(e);
        }
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JournalStoreConnectionId && ((JournalStoreConnectionId) obj).id.equals(this.id);
    }

    /**
     * Throws ClassCastException for any argument that is not a JournalStoreConnectionId.
     */
    public int compareTo(Object o) {
        return id.compareTo(((JournalStoreConnectionId) o).id);
    }

}
