/*
 * Keeps the class given at construction; write rejects, with IllegalArgumentException, any
 * argument (null included) that is not an instance of it.
 */
package ru.seltevo.bgbilling.common.bean;

import java.io.IOException;

public abstract class Writable
{
    private final Class<?> clazz;

    public Writable(Class<?> clazz)
    {
        this.clazz = clazz;
    }

	public void write(Object w) throws IOException
	{
        if (!clazz.isInstance(w)) {
            throw new IllegalArgumentException();
        }
	}

    public Class<?> getWriterClass()
    {
        return clazz;
    }
}
