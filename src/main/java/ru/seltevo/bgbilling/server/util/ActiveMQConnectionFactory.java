/*
 * Wraps an ActiveMQ connection factory built from a user name, password and broker URL behind the
 * standard JMS factory interfaces, so callers see only javax.jms types. Queue and topic
 * connections are passed straight through to the wrapped factory. Both createConnection variants
 * instead cast the result to ActiveMQConnection and tune its redelivery policy before returning
 * it. As a result, a message whose consumer throws is redelivered after a one-second delay, up to
 * 100 times.
 */
package ru.seltevo.bgbilling.server.util;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.RedeliveryPolicy;

public class ActiveMQConnectionFactory
	implements ConnectionFactory, QueueConnectionFactory, TopicConnectionFactory
{
	/**
	 * Underlying ActiveMQ factory that every method delegates to; it is fixed at construction.
	 */
	private final org.apache.activemq.ActiveMQConnectionFactory factory;

	public ActiveMQConnectionFactory(String userName, String password, String brokerURL)
	{
		factory = new org.apache.activemq.ActiveMQConnectionFactory(userName, password, brokerURL);
	}

	@Override
	public QueueConnection createQueueConnection() throws JMSException
	{
		return factory.createQueueConnection();
	}

	@Override
	public QueueConnection createQueueConnection(String userName, String password) throws JMSException
	{
		return factory.createQueueConnection(userName, password);
	}

	@Override
	public TopicConnection createTopicConnection() throws JMSException
	{
		return factory.createTopicConnection();
	}

	@Override
	public TopicConnection createTopicConnection(String userName, String password) throws JMSException
	{
		return factory.createTopicConnection(userName, password);
	}

	@Override
	public Connection createConnection() throws JMSException
	{
		// The cast relies on the ActiveMQ factory returning its own connection type, which exposes
		// the redelivery policy.
		final ActiveMQConnection connection = (ActiveMQConnection)factory.createConnection();
		// настройка для политики автоматических повторов при выбрасывании исключения потребителем очереди 
		final RedeliveryPolicy policy = connection.getRedeliveryPolicy();

		// изначальная задержка перед повтором
		policy.setInitialRedeliveryDelay( 1000);
		policy.setBackOffMultiplier(5d); // множитель задержки
		// Back-off growth is turned off, so the multiplier above is set but the delay is not
		// scaled on each retry.
		policy.setUseExponentialBackOff(false);
		policy.setMaximumRedeliveries(100); // максимальное число повторов

		return connection;
	}

	@Override
	public Connection createConnection(String userName, String password) throws JMSException
	{
		final ActiveMQConnection connection = (ActiveMQConnection)factory.createConnection(userName, password);
		// Same policy as the no-argument variant; changing one without the other gives connections
		// that retry differently.
		final RedeliveryPolicy policy = connection.getRedeliveryPolicy();

		// изначальная задержка перед повтором
		policy.setInitialRedeliveryDelay( 1000);
		policy.setBackOffMultiplier(5d); // множитель задержки
		policy.setUseExponentialBackOff(false);
		policy.setMaximumRedeliveries(100); // максимальное число повторов

		return connection;
	}

}
