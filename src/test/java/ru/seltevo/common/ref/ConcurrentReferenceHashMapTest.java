/*
 * Checks ConcurrentReferenceHashMap and SoftValueConcurrentHashMap against plain Map behaviour. It
 * covers the ConcurrentMap conditional operations, equality and hash codes that match
 * java.util.Map, and weak entries that are matched by equals and go away once their referent is
 * collected.
 */
package ru.seltevo.common.ref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.seltevo.common.ref.ConcurrentReferenceHashMap.ReferenceType;

public class ConcurrentReferenceHashMapTest
{
    @Test
    public void mapSemantics()
    {
        // Keys are strong and values soft, with 512 as the first constructor argument. The values
        // are string literals, which stay strongly reachable, so none is cleared during the
        // method.
        ConcurrentReferenceHashMap<Integer, String> map = new ConcurrentReferenceHashMap<>(512, ReferenceType.STRONG, ReferenceType.SOFT);
        assertNull(map.putIfAbsent(1, "a"));
        assertEquals("a", map.putIfAbsent(1, "b"));
        assertEquals("a", map.put(1, "c"));
        assertTrue(map.containsKey(1));
        // The two-argument remove only removes on a matching value. The current value is "c", so
        // it returns false and the entry stays for replace.
        assertFalse(map.remove(1, "a"));
        assertTrue(map.replace(1, "c", "d"));
        assertEquals("d", map.get(1));
        assertEquals("d", map.remove(1));
        assertFalse(map.containsKey(1));
        assertEquals(0, map.size());
    }

    @Test
    public void valueMapsWithEqualContentsHashAlike()
    {
        SoftValueConcurrentHashMap<Integer, String> first = new SoftValueConcurrentHashMap<>();
        SoftValueConcurrentHashMap<Integer, String> second = new SoftValueConcurrentHashMap<>();
        first.put(1, "a");
        second.put(1, "a");
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        // The Map contract makes a map's hash the sum of key hash XOR value hash over its entries,
        // so it must equal the hash of an immutable Map holding the same entry.
        assertEquals(java.util.Map.of(1, "a").hashCode(), first.hashCode());
    }

    @Test
    public void weakKeysAreFoundByEqualKeyAndGoWithTheirReferent() throws Exception
    {
        // interning as RadiusAttributeSet does: key and value the same object, both weak
        ConcurrentReferenceHashMap<String, String> map = new ConcurrentReferenceHashMap<>(ReferenceType.WEAK, ReferenceType.WEAK);
        // new String makes distinct objects with equal content, so the second putIfAbsent can find
        // the first entry only through equals and hashCode, not identity.
        String first = new String("set");
        assertNull(map.putIfAbsent(first, first));
        String copy = new String("set");
        assertSame(first, map.putIfAbsent(copy, copy));
        assertSame(first, map.get(copy));

        // Dropping the last strong references lets the collector clear both weak references. One
        // System.gc call does not have to collect, so the loop retries up to 50 times, 10 ms
        // apart.
        first = null;
        copy = null;
        for (int i = 0; i < 50 && map.size() > 0; i++)
        {
            System.gc();
            Thread.sleep(10);
        }
        assertEquals(0, map.size());
        // A fresh equal key finds nothing once the referent has been collected.
        assertNull(map.get("set"));
    }
}
