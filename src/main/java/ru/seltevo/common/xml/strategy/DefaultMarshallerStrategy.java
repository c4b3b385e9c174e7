/*
 * Passes JAXB values through unchanged, creates a plain marshaller from the given context and adds
 * no extra context classes.
 */
package ru.seltevo.common.xml.strategy;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.util.Collections;
import java.util.Set;

public class DefaultMarshallerStrategy
	implements MarshallerStrategy
{
	@Override
	public Object prepareForMarshal(Object result)
	{
		return result;
	}

	@Override
	public Marshaller newMarshaller(JAXBContext context) throws JAXBException
	{
		return context.createMarshaller();
	}

	@Override
	public Set<Class<?>> getDefaultClasses()
	{
		// The empty set means callers need no extra classes for this strategy.
		return Collections.emptySet();
	}
}
