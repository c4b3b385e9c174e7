package ru.seltevo.common.xml.strategy;

/**
 * Strategy for the XML answers of actions. The client reads them with the default JAXB adapters
 * (JAXBUtils), so they are marshalled with the default setup.
 */
public class ActionMarshallerStrategy
	extends DefaultMarshallerStrategy
{
}
