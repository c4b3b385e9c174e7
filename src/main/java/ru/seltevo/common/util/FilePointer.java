package ru.seltevo.common.util;

/**
 * Mutable file offset, shifted in place when records before it move.
 */
public class FilePointer
{
    /**
     * Public and mutable, so every holder of this object sees a shift.
     */
    public long value;

    public FilePointer(long value)
    {
        this.value = value;
    }
}
