package ru.seltevo.bgbilling.kernel.event;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Интерфейс, позволяющий дополнять сообщение произвольными данными.
 *
 */
public interface MessageHandler
{
	/**
	 * Receives a message so that arbitrary extra data can be added to it.
	 */
	void prepareMessage(Message message) throws JMSException;
}
