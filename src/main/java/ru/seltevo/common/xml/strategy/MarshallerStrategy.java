package ru.seltevo.common.xml.strategy;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.util.Set;

/**
 * Decides how a result is turned into XML: what object is actually marshalled, how the marshaller
 * is configured and which extra classes the context must know.
 */
public interface MarshallerStrategy
{
	// подготовка результата
	Object prepareForMarshal(Object result);

	// создание и настройка маршаллера
	Marshaller newMarshaller(JAXBContext context) throws JAXBException;

	// классы по умолчанию
	Set<Class<?>> getDefaultClasses();
}
