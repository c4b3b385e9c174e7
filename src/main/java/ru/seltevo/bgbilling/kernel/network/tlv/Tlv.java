/*
 * Holds one TLV attribute as its descriptor plus a raw byte buffer, and decodes the object value
 * lazily through the descriptor's unwrapValue, caching the result. Constructors take raw bytes, a
 * buffer, or a value that the descriptor encodes with wrapValue. In every case the length is fixed
 * at construction from the buffer capacity or the array length.
 */
package ru.seltevo.bgbilling.kernel.network.tlv;

import java.nio.ByteBuffer;

/**
 * Базовый класс атрибута
 */
public class Tlv<I extends TlvInfo<?, V, ?>, V> {

    /**
     * Описание данного атрибута
     */
    public final I info;

    /**
     * Длина исходных данных атрибута
     */
    protected final int length;

    /**
     * Исходные данные атрибута
     */
    protected final ByteBuffer data;

    /**
     * Значение атрибута отличное от исходных данных
     */
    protected V value = null;

    public Tlv(final I info, final ByteBuffer data) {
        this.info = info;

        this.length = data.capacity();
        this.data = data;
    }

    public Tlv(final I info, final byte[] data) {
        this.info = info;

        this.length = data.length;
        this.data = ByteBuffer.wrap(data);
    }

    public Tlv(final I info, final V value) {
        this.info = info;

        ByteBuffer data = info.wrapValue(value);
        this.length = data.capacity();
        this.data = data;
        this.value = value;
    }

    public Tlv(final I info, final ByteBuffer data, final V value) {
        this.info = info;

        this.length = data.capacity();
        this.data = data;
        this.value = value;
    }

    public ByteBuffer getData() {
        // clear resets position to 0 and limit to capacity, so the read-only view always spans the
        // whole payload regardless of earlier reads; it shares content with the internal buffer.
        data.clear();
        return data.asReadOnlyBuffer();
    }

    public byte[] getDataAsByteArray() {
        byte[] result = new byte[data.capacity()];
        data.get(result);
        // Rewinding restores position 0 so the next caller reads the payload from the start.
        data.rewind();

        return result;
    }

    /**
     * @return длину данных
     */
    public int getLength() {
        return length;
    }

    /**
     * @return значение в объектном формате
     */
    public V getValue() {
        // Null means not yet decoded, so a decoder that returns null is called again on every
        // call.
        if (value == null) {
            value = info.unwrapValue(data);
        }
        return value;
    }
}
