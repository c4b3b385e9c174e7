/*
 * Describes one TLV record kind: its numeric type, name, value type code, the byte widths of the
 * type and length fields, and the child kinds allowed inside it. The constructor indexes children
 * by lower-cased name and by type. Lookup by type uses an array when the largest child type is
 * between 1 and 256, and a hash map otherwise. Subclasses supply read, unwrapValue and wrapValue.
 * readTypeLength parses a record header and sliceData cuts out its payload from a shared buffer.
 */
package ru.seltevo.bgbilling.kernel.network.tlv;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Описание TLV-записи
 * @param <I> -
 * @param <V> -
 * @param <H> -
 */
public abstract class TlvInfo<I extends TlvInfo<I, ?, H>, V, H extends TlvHeader> implements Iterable<I> {

    public static final int TYPE_OCTETS = 0x1;
    public static final int TYPE_STRING = 0x2;
    public static final int TYPE_LONG = 0x3;
    public static final int TYPE_INTEGER = 0x4;
    public static final int TYPE_SHORT = 0x5;
    public static final int TYPE_BYTE = 0x6;
    public static final int TYPE_DOUBLE = 0x7;
    public static final int TYPE_FLOAT = 0x8;
    public static final int TYPE_TLV = 0x9;
    public static final int TYPE_IPADDR = 0xa;
    public static final int TYPE_ABINARY = 0xb;
    public static final int TYPE_IPV6ADDR = 0x14;
    public static final int TYPE_IPV6PREFIX = 0x15;

    enum TlvValueType {
        octets,
        string,
        integer,
        ipaddr,
        abinary
    }

    /**
     * Size of the type field
     */
    protected final int paramTypeLength;

    /**
     * Size of the length field
     */
    protected final int paramLengthLength;

    /**
     * Type of this TLV
     */
    public final int type;

    /**
     * Name of this TLV
     */
    public final String name;

    /**
     * Type of value in this TLV
     */
    public final int valueType;

    /**
     * Родительская TLV
     */
    protected I parent;

    /**
     * Список всех дочерних TLV
     */
    protected final List<I> childrenList;

    /**
     * Массив дочерних TLV
     */
    protected final I[] children;

    /**
     * Словарь дочерних TLV из-за отсутвия места в массиве дочерних TLV
     */
    protected final Map<Integer, I> childrenMap;

    /**
     * Словарь дочерних TLV по именам
     */
    protected final Map<String, I> nameChildrenMap;

    /**
     * The class argument lets Array.newInstance build an array of the concrete descriptor class,
     * since a generic I[] cannot be created directly.
     */
    @SuppressWarnings("resource")
    public TlvInfo(Class<?> clazz, int type, String name, int valueType, int paramTypeSize, int paramLengthSize, List<I> children) {
        this.paramTypeLength = paramTypeSize;
        this.paramLengthLength = paramLengthSize;
        this.type = type;
        this.name = name;
        this.valueType = valueType;
        if (children != null && children.size() != 0) {
            childrenList = children;
            nameChildrenMap = new HashMap<String, I>();
            int max = 0;
            for (I child : children) {
                // Names are stored lower-cased, but getChild(String) does not lower-case its
                // argument, so callers must pass lower-case names.
                nameChildrenMap.put(child.name.toLowerCase(), child);
                if (child.type > max) {
                    max = child.type;
                }
            }
            // Example: child types 1, 5 and 26 give max 26 and a 27-slot array. A child of type
            // 300, or only type-0 children (max stays 0), selects the map instead.
            if (max != 0 && max <= 256) {
                this.children = (I[]) Array.newInstance(clazz, max + 1);
                this.childrenMap = null;

                for (I child : children) {
                    // Children with duplicate types overwrite each other, so the last one wins in
                    // both the array and the map.
                    this.children[child.type] = child;
                }
            } else {
                this.children = null;
                this.childrenMap = new HashMap<Integer, I>();
                for (I child : children) {
                    this.childrenMap.put(child.type, child);
                }
            }
        } else {
            this.childrenList = Collections.emptyList();
            // An empty array rather than null sends getChild(int) down the array branch, which
            // returns null for every type without touching the null childrenMap.
            this.children = (I[]) nilArray;
            this.childrenMap = null;
            this.nameChildrenMap = Collections.emptyMap();
        }
    }

    private static final TlvInfo<?, ?, ?>[] nilArray = new TlvInfo[] {};

    /**
     * Установить родительскую TLV
     * @param parent
     */
    public void setParent(I parent) {
        this.parent = parent;
    }

    /**
     * Получить дочернюю TLV по типу
     * @param type
     * @return
     */
    public I getChild(int type) {
        if (children != null) {
            // Types outside the array, negatives included, return null instead of throwing.
            if (type < children.length && type >= 0) {
                return children[type];
            } else {
                return null;
            }
        } else {
            return childrenMap.get(type);
        }
    }

    /**
     * Получить дочернюю TLV по имени
     * @param name
     * @return
     */
    public I getChild(String name) {
        return nameChildrenMap.get(name);
    }

    @Override
    public Iterator<I> iterator() {
        return childrenList.iterator();
    }

    /**
     * Читает TLV из ByteBuffer.
     */
    public abstract Tlv<?, ?> read(ByteBuffer bb, H h);

    public abstract V unwrapValue(ByteBuffer is);

    public abstract ByteBuffer wrapValue(V value);

    /**
     * Возвращает текстовое представление значения TLV.
     */
    public String valueToString(Tlv<?, V> attribute) {
        return String.valueOf(attribute.getValue());
    }

    @SuppressWarnings("javadoc")
    protected final ByteBuffer sliceData(ByteBuffer bb, int length) {
        // The limit is narrowed to position + length so the slice covers exactly the payload.
        // Position then moves past it and the old limit is restored, leaving bb at the next
        // record. A length beyond the remaining bytes makes limit() throw
        // IllegalArgumentException.
        int limit = bb.limit();
        bb.limit(bb.position() + length);
        ByteBuffer data = bb.slice();
        bb.position(bb.limit());
        bb.limit(limit);
        return data;
    }

    /**
     * Читает тип и длину записи атрибута в протоколе TLV
     * @param bb -
     * @param header -
     * @param parentLength -
     * @param headerInLength -
     */
    public void readTypeLength(ByteBuffer bb, H header, int parentLength, boolean headerInLength) {
        // Type widths 1 and 2 are read unsigned. Width 4 is read signed. Any width other than 2 or
        // 4 reads a single byte.
        header.type = switch (paramTypeLength) {
        case 2:
            yield bb.getShort() & 0xFFFF;
        case 4:
            yield bb.getInt();
        default:
            yield bb.get() & 0xFF;
        };

        // A length width of 0 means the record has no length field and takes parentLength. Widths
        // other than 0 and 2 read one unsigned byte.
        header.length = switch (paramLengthLength) {
        case 0:
            yield parentLength;
        case 2:
            yield bb.getShort() & 0xFFFF;
        default:
            yield bb.get() & 0xFF;
        };

        if (headerInLength) {
            // When the wire length includes the header, both field widths are subtracted. Example:
            // widths 1 and 1 with a wire length of 10 give 8 payload bytes.
            header.length -= paramTypeLength + paramLengthLength;
        }
    }
}
