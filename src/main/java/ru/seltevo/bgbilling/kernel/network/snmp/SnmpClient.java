/*
 * Wraps the westhawk SNMP stack for one agent. A client builds an SnmpContext for SNMP v1 or v2c,
 * and each get, set and walk call makes a fresh PDU on that context, fills its varbinds through
 * addOid and convertToAsn, and turns replies back into Java values with convertFromAsn.
 * Synchronous calls use BlockPdu and check the reply's error status themselves; async calls send a
 * One*Pdu and report to an Observer, and the inner FutureObserver classes let callers wait on a
 * Future. destroy releases the context, and close calls destroy only if that has not happened yet.
 */
package ru.seltevo.bgbilling.kernel.network.snmp;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.concurrent.FutureObserver;
import ru.seltevo.common.inet.IpAddress;

import uk.co.westhawk.snmp.net.StandardSocket;
import uk.co.westhawk.snmp.pdu.BlockPdu;
import uk.co.westhawk.snmp.pdu.OneGetNextPdu;
import uk.co.westhawk.snmp.pdu.OneGetPdu;
import uk.co.westhawk.snmp.pdu.OneSetPdu;
import uk.co.westhawk.snmp.stack.AbstractSnmpContext;
import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.AsnNull;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.AsnObjectId;
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.AsnUnsInteger;
import uk.co.westhawk.snmp.stack.AsnUnsInteger64;
import uk.co.westhawk.snmp.stack.GetNextPdu;
import uk.co.westhawk.snmp.stack.Pdu;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SetPdu;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.SnmpContextv2c;
import uk.co.westhawk.snmp.stack.varbind;

public class SnmpClient implements AutoCloseable {

	private static final Logger logger = LogManager.getLogger();

	public static SnmpContext newSnmpContext(String host, int snmpVersion, String community) throws BGException {
		// Uses port 161, the standard SNMP agent port.
		return newSnmpContext(host, 161, snmpVersion, community);
	}

	public static SnmpContext newSnmpContext(String host, int port, int snmpVersion, String community) throws BGException {
		try {
			SnmpContext snmpContext;

			// Version 1 builds an SnmpContext and version 2 an SnmpContextv2c. Any other value
			// throws IllegalArgumentException; the catch below covers only IOException, so that
			// exception reaches the caller unwrapped rather than as BGException.
			switch (snmpVersion) {
				case 1:
					snmpContext = new SnmpContext(host, port);
				break;

				case 2:
					snmpContext = new SnmpContextv2c(host, port);
				break;

				default:
					throw new IllegalArgumentException("Unsupported snmpVersion=" + snmpVersion);
			}
			// A null community falls back to "public".
			if (community != null) {
				snmpContext.setCommunity(community);
			} else {
				snmpContext.setCommunity("public");
			}
			return snmpContext;
		} catch (IOException ex) {
			throw new BGException(ex);
		}
	}

	/* установим размер буфера */
	public static final void setBufferSizes(SnmpContext context, int receiveBufferSize, int sendBufferSize) {
		// Reaches the DatagramSocket by reflection in two steps: the private field soc of
		// AbstractSnmpContext holds a StandardSocket, and that socket's own soc field holds the
		// DatagramSocket. If either field is missing or has another type, the error is only logged
		// and the buffer sizes stay as they were.
		try {
			Field field = AbstractSnmpContext.class.getDeclaredField("soc");
			field.setAccessible(true);
			StandardSocket socket = (StandardSocket)field.get(context);
			field = StandardSocket.class.getDeclaredField("soc");
			field.setAccessible(true);
			DatagramSocket dSocket = (DatagramSocket)field.get(socket);
			dSocket.setReceiveBufferSize(receiveBufferSize);
			dSocket.setSendBufferSize(sendBufferSize);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Null leaves each PDU with the library's own retry settings. The array is stored as given and
	 * applied only when a PDU is created, so a later change affects only PDUs made after it.
	 */
	private int[] retryIntervals = null;

	private SnmpContext snmpContext;
	/**
	 * Set by destroy, so that close knows the context is already released and does not destroy it
	 * a second time.
	 */
	private boolean destroyed;

	public SnmpClient(String host, int snmpVersion, String community) throws BGException {
		this(host, 161, snmpVersion, community);
	}

	public SnmpClient(String host, int port, int snmpVersion, String community) throws BGException {
		destroyed = false;

		snmpContext = newSnmpContext(host, port, snmpVersion, community);
	}

	public void setBufferSizes(int receiveBufferSize, int sendBufferSize) {
		// The context is null after destroy, and then this call does nothing.
		if (snmpContext != null) {
			setBufferSizes(snmpContext, receiveBufferSize, sendBufferSize);
		}
	}

	public void destroy() {
		destroyed = true;

		snmpContext.destroy();
		snmpContext = null;
	}

	@Override
	public void close() {
		if (!destroyed) {
			logger.warn("SnmpSupport was not destroyed before close!");

			destroy();
		}
	}

	public SnmpContext getSnmpContext() {
		return snmpContext;
	}

	/**
	 * Maps Java values to ASN.1 objects. An AsnObject passes through unchanged, an Integer becomes
	 * a signed AsnInteger, a Long an AsnUnsInteger, a byte[] raw octets, a String its UTF-8 bytes
	 * as octets, and null an AsnNull. Any other type throws IllegalArgumentException.
	 */
	private AsnObject convertToAsn(Object value) {
		if (value instanceof AsnObject) {
			return (AsnObject) value;
		}
		if (value instanceof Integer) {
			return new AsnInteger((Integer) value);
		}
		if (value instanceof Long) {
			return new AsnUnsInteger((Long) value);
		}
		if (value instanceof byte[]) {
			return new AsnOctets((byte[]) value);
		}
		if (value instanceof String) {
			try {
				return new AsnOctets(((String) value).getBytes("UTF-8"));
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
		if (value == null) {
			return new AsnNull();
		}
		throw new IllegalArgumentException("Unknown type - " + value.getClass() + " " + value);
	}

	/**
	 * An AsnNull yields null whatever clazz asks for. Otherwise the value read is cast to clazz,
	 * so a mismatch throws ClassCastException; for example, an AsnInteger read with
	 * IpAddress.class fails.
	 */
	private <K> K convertFromAsn(AsnObject value, Class<K> clazz) {
		Object result;

		if (value instanceof AsnInteger) {
			result = ((AsnInteger)value).getValue();
		} else if (value instanceof AsnUnsInteger) {
			result = ((AsnUnsInteger)value).getValue();
		} else if (value instanceof AsnUnsInteger64) {
			result = ((AsnUnsInteger64) value).getValue();
		} else if (value instanceof AsnOctets) {
			// Octets are the only type whose reading depends on clazz: they become text, a
			// DateAndTime calendar, an address built from the raw bytes, or the bytes themselves
			// for any other class.
			if (clazz == String.class) {
				result = ((AsnOctets)value).getValue();
			} else if (clazz == Calendar.class) {
				result = toCalendar(((AsnOctets)value).getBytes());
			} else if (clazz == InetAddress.class) {
				try {
					result = InetAddress.getByAddress(((AsnOctets)value).getBytes());
				} catch (UnknownHostException ex) {
					throw new IllegalArgumentException(ex);
				}
			} else if (clazz == IpAddress.class) {
				result = new IpAddress(((AsnOctets)value).getBytes());
			} else {
				result = ((AsnOctets)value).getBytes();
			}
		} else if (value instanceof AsnNull) {
			return null;
		} else if (value instanceof AsnObject) {
			result = value;
		} else {
			throw new IllegalArgumentException("Unknown type - " + value);
		}

		// For String even numbers come back as text, so an AsnInteger of 42 read with String.class
		// gives "42".
		if (String.class.equals(clazz)) {
			return clazz.cast(String.valueOf(result));
		}

		return clazz.cast(result);
	}

	/**
	 * subOid is appended as one more element unless it is -1. For example, oid {1,3,6,1} with
	 * subOid 5 names 1.3.6.1.5, while -1 keeps 1.3.6.1. Forms with a value build set varbinds and
	 * forms without one build get varbinds, and the Pdu pair below repeats both for the async
	 * methods.
	 */
	private void addOid(BlockPdu pdu, long[] oid, long subOid, Object value) {
		final AsnObjectId objectId = new AsnObjectId(oidToString(oid));
		if (subOid != -1) {
			objectId.add(subOid);
		}
		pdu.addOid(objectId, convertToAsn(value));
	}

	private void addOid(BlockPdu pdu, long[] oid, long subOid) {
		final AsnObjectId objectId = new AsnObjectId(oidToString(oid));
		if (subOid != -1) {
			objectId.add(subOid);
		}
		pdu.addOid(objectId);
	}

	private void addOid(Pdu pdu, long[] oid, long subOid, Object value) {
		final AsnObjectId objectId = new AsnObjectId(oidToString(oid));
		if (subOid != -1) {
			objectId.add(subOid);
		}
		pdu.addOid(objectId, convertToAsn(value));
	}

	private void addOid(Pdu pdu, long[] oid, long subOid) {
		final AsnObjectId objectId = new AsnObjectId(oidToString(oid));
		if (subOid != -1) {
			objectId.add(subOid);
		}
		pdu.addOid(objectId);
	}

	/**
	 * Resolves to true when the reply has no error status and to false otherwise. Success is
	 * logged at debug level and an error at error level.
	 */
	class SnmpFutureSetObserver extends FutureObserver<Boolean> {
		@Override
		protected Boolean updateImpl(Observable obs, Object arg) {
			Pdu pdu = (Pdu)obs;

			if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
				if (logger.isDebugEnabled()) {
					logger.debug("Ok: " + pdu);
				}
				return true;
			} else {
				logger.error("PDU set error: " + arg);
				return false;
			}
		}
	}

	/**
	 * On success yields the first response varbind converted to clazz. An error status, or a
	 * PduException while reading the varbinds, ends in IllegalStateException instead of a value.
	 */
	class SnmpFutureGetObserver<V> extends FutureObserver<V> {
		private final Class<V> clazz;

		SnmpFutureGetObserver(Class<V> clazz) {
			this.clazz = clazz;
		}

		@Override
		protected V updateImpl(Observable obs, Object arg) {
			Pdu pdu = (Pdu)obs;

			if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
				if (logger.isDebugEnabled()) {
					logger.debug("Ok: " + pdu);
				}

				varbind resultVarbind;
				try {
					resultVarbind = pdu.getResponseVarbinds()[0];
				} catch (PduException e) {
					throw new IllegalStateException(e);
				}
				return convertFromAsn(resultVarbind.getValue(), clazz);
			} else {
				logger.error("PDU get error: " + arg);
				throw new IllegalStateException("PDU get error=" + pdu.getErrorStatusString() + ": " + arg);
			}
		}
	}

	class SnmpFutureGetNextObserver<V> extends FutureObserver<V> {
		private final Class<V> clazz;
		/**
		 * The callback may run on another thread than the caller. These fields are volatile so
		 * that the thread that waited on the future can read the last reply and its OID.
		 */
		private volatile AsnObjectId oid;
		private volatile Pdu pdu;

		SnmpFutureGetNextObserver(Class<V> clazz) {
			this.clazz = clazz;
		}

		@Override
		protected V updateImpl(Observable obs, Object arg) {
			Pdu pdu = (Pdu)obs;

			if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
				if (logger.isDebugEnabled()) {
					logger.debug("Ok: " + pdu);
				}

				varbind resultVarbind;
				try {
					resultVarbind = pdu.getResponseVarbinds()[0];
				} catch (PduException e) {
					throw new IllegalStateException(e);
				}
				// Keeps the reply and the OID the agent answered with; for a GetNext this is the
				// OID that follows the requested one.
				this.pdu = pdu;
				this.oid = resultVarbind.getOid();
				return convertFromAsn(resultVarbind.getValue(), clazz);
			} else {
				logger.error("PDU get error: " + arg);
				throw new IllegalStateException("PDU get error=" + pdu.getErrorStatusString() + ": " + arg);
			}
		}

		public AsnObjectId getOid() {
			return oid;
		}

		public Pdu getPdu() {
			return pdu;
		}
	}

	/** Синхронно устанавливает значение на oid
	 * @return true если значение записано */
	public boolean set(long[] oid, long subOid, Object value)
			throws IOException, PduException
	{
		// Blocking set of a single varbind. IOException and PduException from sending reach the
		// caller, while an error status in the reply only logs the reply and returns false.
		BlockPdu pdu = new BlockPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		pdu.setPduType(1);
		addOid(pdu, oid, subOid, value);
		varbind response = pdu.getResponseVariableBinding();
		if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
			logger.info("Ok: " + pdu);
			return true;
		} else {
			logger.error("PDU set error: " + response);
			return false;
		}
	}

	/** Синхронно устанавливает значение на oid
	 * @return true если значение записано */
	public boolean set(String oid, Object value)
			throws IOException, PduException
	{
		// Works like the array form, but takes the OID as dotted text with no sub-identifier.
		BlockPdu pdu = new BlockPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		pdu.setPduType(1);

		final AsnObjectId objectId = new AsnObjectId(oid);

		pdu.addOid(objectId, convertToAsn(value));
		varbind response = pdu.getResponseVariableBinding();
		if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
			logger.info("Ok: " + pdu);
			return true;
		} else {
			logger.error("PDU set error: " + response);
			return false;
		}
	}

	/**
	 * All entries go into one PDU, so the agent receives them as a single request. An empty map
	 * sends a PDU with no varbinds.
	 */
	public boolean set(Map<String, Object> values) throws IOException, PduException {
		BlockPdu pdu = new BlockPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		pdu.setPduType(1);

		for (Map.Entry<String, Object> e : values.entrySet()) {
			final AsnObjectId objectId = new AsnObjectId(e.getKey());
			pdu.addOid(objectId, convertToAsn(e.getValue()));
		}
		varbind response = pdu.getResponseVariableBinding();
		if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
			logger.info("Ok: " + pdu);
			return true;
		} else {
			logger.error("PDU set error: " + response);
			return false;
		}
	}

	/** Данный метод позволяет установить обсервер на событие oid=value */
	public void setAsync(long[] oid, long subOid, Object value, Observer observer)
			throws BGException
	{
		// Sends at once and returns without waiting; the PDU notifies the observer later.
		// Exceptions from send are wrapped in BGException.
		SetPdu pdu = new OneSetPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		addOid(pdu, oid, subOid, value);
		pdu.addObserver(observer);
		try {
			pdu.send();
		} catch (Exception e) {
			throw new BGException(e);
		}
	}

	/** Данный метод позволяет получить фьючер на событие oid=value */
	public Future<Boolean> setAsync(long[] oid, long subOid, Object value)
			throws BGException
	{
		// The returned future is the observer itself, registered on the PDU before it is sent.
		FutureObserver<Boolean> result = new SnmpFutureSetObserver();

		setAsync(oid, subOid, value, result);

		return result;
	}

	/** Синхронно устанавливает значение на oid
	 * @return true если значение записано */
	public boolean set(long[] oid1, long subOid1, Object value1, long[] oid2, long subOid2, Object value2)
			throws IOException, PduException
	{
		// Both varbinds travel in one PDU, and the result is true only if the reply has no error
		// status.
		BlockPdu pdu = new BlockPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		pdu.setPduType(1);
		addOid(pdu, oid1, subOid1, value1);
		addOid(pdu, oid2, subOid2, value2);
		varbind response = pdu.getResponseVariableBinding();
		if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
			if (logger.isDebugEnabled()) {
				logger.debug("Ok: " + pdu);
			}
			return true;
		} else {
			logger.error("PDU set error: " + response);
			return false;
		}
	}

	/** Данный метод позволяет установить обсервер на событие oid=value */
	public void setAsync(long[] oid1, long subOid1, Object value1, long[] oid2, long subOid2, Object value2, Observer observer)
			throws BGException
	{
		SetPdu pdu = new OneSetPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		addOid(pdu, oid1, subOid1, value1);
		addOid(pdu, oid2, subOid2, value2);
		pdu.addObserver(observer);
		try {
			pdu.send();
		} catch (Exception e) {
			throw new BGException(e);
		}
	}

	/** Данный метод позволяет получить фьючер на событие oid=value */
	public Future<Boolean> setAsync(long[] oid1, long subOid1, Object value1, long[] oid2, long subOid2, Object value2)
			throws BGException
	{
		FutureObserver<Boolean> result = new SnmpFutureSetObserver();

		setAsync(oid1, subOid1, value1, oid2, subOid2, value2, result);

		return result;
	}

	/**
	 * Blocking get. Any exception while sending or waiting is wrapped in BGException, and an error
	 * status in the reply also throws BGException instead of returning a value.
	 */
	public <V> V get(long[] oid, long subOid, Class<V> clazz)
			throws BGException
	{
		BlockPdu pdu = new BlockPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		pdu.setPduType(0);
		addOid(pdu, oid, subOid);
		varbind response;

		try {
			response = pdu.getResponseVariableBinding();
		} catch (Exception e) {
			throw new BGException(e);
		}
		if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
			if (logger.isDebugEnabled()) {
				logger.debug("Ok: " + pdu);
			}

			return convertFromAsn(response.getValue(), clazz);
		} else {
			logger.error("PDU get error: " + response);

			throw new BGException("PDU get error=" + pdu.getErrorStatusString() + ": " + response);
		}
	}

	/**
	 * Same as the array form, with the OID given as dotted text.
	 */
	public <V> V get(String oid, Class<V> clazz) throws BGException {
		BlockPdu pdu = new BlockPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		pdu.setPduType(0);

		final AsnObjectId objectId = new AsnObjectId(oid);

		pdu.addOid(objectId);
		varbind response;

		try {
			response = pdu.getResponseVariableBinding();
		} catch (Exception e) {
			throw new BGException(e);
		}
		if (pdu.getErrorStatus() == AsnObject.SNMP_ERR_NOERROR) {
			if (logger.isDebugEnabled()) {
				logger.debug("Ok: " + pdu);
			}

			return convertFromAsn(response.getValue(), clazz);
		} else {
			logger.error("PDU get error: " + response);

			throw new BGException("PDU get error=" + pdu.getErrorStatusString() + ": " + response);
		}
	}

	/*
	 * Данный метод позволяет установить обсервер на событие
	 */
	public void getAsync(long[] oid, long subOid, Observer observer)
			throws BGException
	{
		OneGetPdu pdu = new OneGetPdu(snmpContext);
		if (retryIntervals != null) {
			pdu.setRetryIntervals(retryIntervals);
		}
		addOid(pdu, oid, subOid);
		pdu.addObserver(observer);
		try {
			pdu.send();
		} catch (Exception e) {
			throw new BGException(e);
		}
	}

	/*
	 * Данный метод позволяет получить фьючер на событие получения данных
	 */
	public <V> Future<V> getAsync(long[] oid, long subOid, final Class<V> clazz)
			throws BGException
	{
		// As with setAsync, the future returned is the observer registered on the PDU.
		FutureObserver<V> result = new SnmpFutureGetObserver<V>(clazz);

		getAsync(oid, subOid, result);

		return result;
	}

	/**
	 * @return the retryIntervals
	 */
	public int[] getRetryIntervals() {
		return retryIntervals;
	}

	/**
	 * @param retryIntervals
	 *            the retryIntervals to set
	 */
	public void setRetryIntervals(int[] retryIntervals) {
		this.retryIntervals = retryIntervals;
	}

	/**
	 * Walks the subtree under oid with repeated GetNext requests. Each round asks for the
	 * successor of the last OID received, waits for the reply, and passes that OID and its value,
	 * converted to clazz, to consumer. The walk stops when there is no reply or no OID, or when
	 * the returned OID is shorter than the start or outside it: with start 1.3.6.1.2.1.1, a reply
	 * of 1.3.6.1.2.1.1.1.0 is consumed and 1.3.6.1.2.1.2.1.0 ends the walk. An error status throws
	 * BGException.
	 */
	public <U> void walk(long[] oid, Class<U> clazz, BiConsumer<long[], U> consumer) throws BGException {
		final AsnObjectId start = new AsnObjectId(oidToString(oid));
		boolean finished = false;
		while (!finished) {
			varbind[] response;
			varbind vb = null;
			GetNextPdu pdu = new OneGetNextPdu(snmpContext);
			if (retryIntervals != null) {
				pdu.setRetryIntervals(retryIntervals);
			}

			pdu.addOid(new AsnObjectId(oidToString(oid)));

			try {
				SnmpFutureGetNextObserver<Object> observer = new SnmpFutureGetNextObserver<Object>(Object.class);
				pdu.addObserver(observer);
				pdu.send();
				// Waiting here keeps the loop strictly one request at a time; any exception from
				// sending or waiting is wrapped in BGException below.
				observer.get();
				response = pdu.getResponseVarbinds();
			} catch (Exception e) {
				throw new BGException(e);
			}

			if (response != null) {
				vb = response[0];
			}

			if (response == null) {
				finished = true;
				continue;
			}

			if (pdu.getErrorStatus() != AsnObject.SNMP_ERR_NOERROR) {
				throw new BGException(pdu.getErrorStatusString());
			}

			if ( vb.getOid() == null) {
				finished = true;
				continue;
			}

			if (vb.getOid().getSize() < start.getSize()) {
				finished = true;
				continue;
			}

			if (!vb.getOid().startsWith(start)) {
				finished = true;
				continue;
			}

			// Reassigning the parameter is what moves the next request past the entry just read;
			// without it, the same OID would be requested forever.
			oid = getOid(vb.getOid());

			final U u = convertFromAsn(vb.getValue(), clazz);

			consumer.accept(oid, u);
		}
	}

	public static long[] oidFromString(String oid) {
		return getOid(new AsnObjectId(oid));
	}

	public static String oidToString(long[] oid) {
		return Arrays.stream(oid).mapToObj(String::valueOf).collect(Collectors.joining("."));
	}

	/**
	 * Copies each element of the object id into a new array.
	 */
	private static long[] getOid(AsnObjectId objectId) {
		long[] oid = new long[objectId.getSize()];
		for (int i = 0; i < oid.length; i++) {
			oid[i] = objectId.getElementAt(i);
		}
		return oid;
	}

	/** DateAndTime (RFC 2579): year (2 octets), month, day, hour, minutes, seconds, deci-seconds, then
	 * optionally the direction, hours and minutes from UTC; without them the local zone applies. */
	private static Calendar toCalendar(byte[] b) {
		// With 11 or more bytes, byte 8 is taken as the sign character and bytes 9 and 10 as hours
		// and minutes, so '+', 3, 0 builds the zone "GMT+03:00".
		Calendar calendar = b.length < 11 ? new GregorianCalendar()
			: new GregorianCalendar(TimeZone.getTimeZone(String.format("GMT%c%02d:%02d", (char) b[8], b[9], b[10])));
		// clear drops the current time that a new GregorianCalendar starts with, so no leftover
		// field values carry over into the result.
		calendar.clear();
		// The year is the first two bytes read big-endian (high byte times 256 plus low byte). The
		// month goes down by one because Calendar months start at 0.
		calendar.set(((b[0] & 0xFF) << 8) | (b[1] & 0xFF), b[2] - 1, b[3], b[4], b[5], b[6]);
		// Converts deci-seconds to milliseconds, so 5 becomes 500.
		calendar.set(Calendar.MILLISECOND, b[7] * 100);
		return calendar;
	}

	public static void main(String[] args) throws BGException, InterruptedException, ExecutionException {
		// Manual check against an agent whose host and port come from the snmp.host and snmp.port
		// system properties: it runs one async get of a single OID, then walks that OID's parent
		// table and prints each OID and value.
		SnmpClient snmpClient = new SnmpClient(System.getProperty("snmp.host", "192.168.184.100"), Integer.getInteger("snmp.port", 161), 1, "public");

		System.out.println(snmpClient.getAsync(oidFromString("1.3.6.1.2.1.43.15.1.1.10.1.1"), -1, String.class).get());

		snmpClient.walk(oidFromString("1.3.6.1.2.1.43.15.1.1.10.1"), String.class, (o, v) -> {
			System.out.println(oidToString(o) + " = " + v);
		});

	}
}
