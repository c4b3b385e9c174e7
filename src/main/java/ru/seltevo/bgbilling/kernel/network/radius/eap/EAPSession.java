/*
 * Holds one user's EAP conversation across RADIUS Access-Requests, keyed by a random 16-byte state
 * value. accessRequest parses the EAP message, lets handshake pick or drive the authenticator, and
 * maps the resulting EAP code onto the reply. Request becomes Access-Challenge with chunked
 * EAP-Message attributes. Success becomes Access-Accept, with MPPE keys when the authenticator
 * supplies them. Code 0 leaves the response as it is, and any other code gives Access-Reject.
 * checkPacket advances identifier and action, and EAPPEAPAuthenticator0 also reads and increments
 * identifier.
 */
package ru.seltevo.bgbilling.kernel.network.radius.eap;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.SSLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.MSUtils;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.sql.ConnectionSet;

public class EAPSession<N extends Nas< ? , ? , ? >, P> extends RadiusSession<N, P> {
	private static final Logger logger = LogManager.getLogger();

	private static final byte
		BYTE_0 = 0,
		BYTE_4 = 4;

	public enum Action {identity,handshaking, handshaking_waitnext, notify, messaging, rejectingWithErrorCode, rejecting, accepting};

	/**
	 * Code-0 sentinel returned by checkPacket for a retransmission; code 0 makes accessRequest0
	 * return without changing the response.
	 */
	private static final EAPMessage nullEAPMessage = new EAPMessage(BYTE_0, BYTE_0, BYTE_0, null);



	/**
	 * Identifier the next peer packet must carry; byte arithmetic wraps from 127 to -128, the
	 * signed form of EAP's 0 to 255 counter.
	 */
	public byte identifier;

	/**
	 * Chosen on the first non-NAK message in handshake and kept for the rest of the session.
	 */
	protected EAPAuthenticator<N, P> authenticator;

	public Action action = Action.identity;

	/**
	 * Action to resume after a notification round, set by rejectWithNotify.
	 */
	private Action previous;

	/**
	 * Response for the current identifier, replayed when the peer repeats the previous identifier.
	 */
	private RadiusPacket lastResponsePacket;

	/**
	 * Attributes for the final Access-Accept; EAPPEAPAuthenticator0 copies them into the response
	 * after the inner method succeeds.
	 */
	protected RadiusPacket acceptPacket;

	private static Random random = new SecureRandom();

	/**
	 * 16 bytes from SecureRandom, passed to the parent as this session's state value.
	 */
	private static byte[] newState() {
		byte[] result = new byte[16];
		random.nextBytes(result);
		return result;
	}

	public EAPSession(String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams) {
		super(newState(), userName, userNameAttribute, sessionParams);
	}

	@Override
	public boolean checkPassword(Nas<?,?,?> nas, RadiusAttributeSet request, RadiusAttributeSet response, String openPassw, byte[] secret, byte[] authenticator) {
		return this.authenticator.checkPassword(request, response, openPassw, secret, authenticator);
	}

	@Override
	public void accessRequest(
		final RadiusProcessor<?,N,P> processor,
		final RadiusListenerWorker<N> req,
		final N nas,
		final RadiusPacket request,
		final RadiusPacket response,
		final ConnectionSet connectionSet,
		final int log_record_id){
			accessRequest0(processor, req, nas, request, response, connectionSet, log_record_id);
		if(logger.isTraceEnabled()) {
			logger.trace("EAP session state: " + action);
		}
	}

	private void accessRequest0(
		final RadiusProcessor<?,N,P> processor,
		final RadiusListenerWorker<N> req,
		final N nas,
		final RadiusPacket request,
		final RadiusPacket response,
		final ConnectionSet connectionSet,
		final int log_record_id)
	{
		final EAPMessage eap = EAPMessage.newEAPMessage(request);
		EAPMessage result = null;
		// Starting from Failure means an SSLException in handshake ends in Access-Reject.
		int code = EAPMessage.CODE_FAILURE;

		try {
			result = handshake(eap, processor, req, nas, request, response, connectionSet, log_record_id);
			code = result.code;
		} catch (SSLException e1) {
			logger.error(e1.getMessage(), e1);
		}

		switch(code) {
			case BYTE_0:
				return;

			case EAPMessage.CODE_REQUEST:
				// toRadiusAttributes splits messages longer than 253 bytes over several
				// attributes.
				response.setAttributes(-1, 79, result.toRadiusAttributes());
				response.setCode(RadiusPacket.ACCESS_CHALLENGE);
				return;

			case EAPMessage.CODE_SUCCESS:
				response.setAttribute(this.userNameAttribute);
				// A 4-byte EAP Success that reuses the request identifier; attribute 24 is removed
				// from the reply.
				response.setByteAttribute(-1, 79, new byte[]{EAPMessage.CODE_SUCCESS, eap.identifier, BYTE_0, BYTE_4});
				response.removeAttributes(-1, 24);
				byte[][] keys;
				// keys[1] and keys[0] are passed in that order; a NoSuchAlgorithmException is only
				// logged, and the reply still becomes Access-Accept.
				if((keys = authenticator.getMppeKeys()) != null) {
					try {
						MSUtils.addMppeKeys(
							request,
							response,
							keys[1],
							keys[0],
							nas.getSecret(),
							request.getAuthenticator(),
							false
						);
					} catch (NoSuchAlgorithmException e) {
						logger.error(e.getMessage(), e);
					}
				}
				response.setCode(RadiusPacket.ACCESS_ACCEPT);
				return;

			default:
				response.setAttribute(this.userNameAttribute);
				// Failure, the SSLException case and any other code all give a 4-byte EAP Failure
				// and Access-Reject.
				response.setByteAttribute(-1, 79, new byte[]{EAPMessage.CODE_FAILURE, eap.identifier, BYTE_0, BYTE_4});
				response.setCode(RadiusPacket.ACCESS_REJECT);
		}
	}

	private EAPMessage handshake(
		final EAPMessage eap,
		final RadiusProcessor<?,N,P> processor,
		final RadiusListenerWorker<N> req,
		final N nas,
		final RadiusPacket request,
		final RadiusPacket response,
		final ConnectionSet connectionSet,
		int log_record_id) throws SSLException
	{

		// The first message picks the authenticator from the NAS setting eap.type, defaulting to
		// PEAP; only TTLS is matched, and any other value gives PEAPv0. The identifier is taken
		// from the peer before start() builds the first request.
		if(authenticator==null) {
			switch(eap.type) {
				case EAPMessage.TYPE_NAK:
					logger.debug("Recieve NAK");
					return reject();
				default:
					try {
						identifier = eap.identifier;
						switch(nas.getConf().getInt("eap.type", EAPMessage.TYPE_PEAP)) {
							case EAPMessage.TYPE_EAP_TTLS:
								authenticator = new EAPTTLSAuthenticator0<>(this);
								return authenticator.start();
							default:
								authenticator = new EAPPEAPAuthenticator0<>(this);
								return authenticator.start();
						}
					} catch(IllegalStateException e) {
						logger.warn("EAP is not enabled");
						return EAPSession.this.reject();
					}
			}
		} else if(eap.type == authenticator.getAuthentificatorType() || eap.type == EAPMessage.TYPE_NOTIFICATION) {
			// Later messages of the chosen type, or Notification, go to the authenticator.
			return authenticator.authenticate(eap, this, processor, req, nas, request, response, connectionSet, log_record_id);
		} else if(eap.type == EAPMessage.TYPE_NAK) {
			logger.debug("Recieve NAK");
			// A NAK after the method is fixed gets a cp1251 notification text, and the session
			// rejects on the next round.
			return rejectWithNotify(response, "Установите проверка подлинности: тип EAP: Защищенные EAP (PEAP)");
		} else {
			return reject();
		}
	}

	public final EAPMessage reject() {
		// The type falls back to 0 while no authenticator exists.
		return new EAPMessage(EAPMessage.CODE_FAILURE, this.identifier, this.authenticator!=null?this.authenticator.getAuthentificatorType():(byte)0, null);
	}

	public final void rejecting() {
		action = Action.rejectingWithErrorCode;
	}

	public final EAPMessage accept() {
		return new EAPMessage(EAPMessage.CODE_SUCCESS, this.identifier, this.authenticator.getAuthentificatorType(), null);
	}

	/**
	 * With a message, sets action to notify and saves rejecting, so checkPacket answers the peer's
	 * reply to the notification with a Failure. Without a message, or if encoding fails, it fails
	 * at once.
	 */
	public final EAPMessage rejectWithNotify(final RadiusPacket response, final String message) {
		try {
			if(message != null) {
				action = Action.notify;
				previous = Action.rejecting;
				return new EAPMessage(EAPMessage.CODE_REQUEST, this.identifier, EAPMessage.TYPE_NOTIFICATION, ByteBuffer.wrap(message.getBytes("cp1251")));
			} else {
				action = Action.rejecting;
				return new EAPMessage(EAPMessage.CODE_FAILURE, this.identifier, EAPMessage.TYPE_NOTIFICATION, null);
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			action = Action.rejecting;
			return new EAPMessage(EAPMessage.CODE_FAILURE, this.identifier, EAPMessage.TYPE_NOTIFICATION, null);
		}
	}

	/**
	 * Returns null when the packet should go on to be processed, or else a message to send.
	 * Example: with identifier 5, id 4 replays the stored response (if one exists) and returns the
	 * sentinel, id 5 proceeds and raises identifier to 6, and any other id is rejected.
	 */
	public final EAPMessage checkPacket(final EAPMessage eap, final RadiusPacket response) {
		if(eap.identifier != this.identifier) {
			if(eap.identifier == (byte)(this.identifier-1) && lastResponsePacket != null) {
				response.fromPacket(lastResponsePacket);
				return nullEAPMessage;
			} else {
				logger.warn("EAP identifier fault");
				return reject();
			}
		}

		// The object the caller goes on to fill is kept, so a later replay copies its final
		// contents.
		lastResponsePacket = response;
		identifier++;

		// Once the peer answers a notification, the saved action takes effect again.
		if(action == Action.notify) {
			action = previous;
		}

		switch(action)
		{
			case identity:
				// In identity, at least 2 payload bytes are required before moving to handshaking.
				if(eap.getData().remaining() >= 2) {
					action = Action.handshaking;
					return null;
				} else {
					return reject();
				}
			case rejectingWithErrorCode:
			case rejecting:
				return reject();
			case accepting:
				return accept();
				// Handshaking and messaging return null so that the caller continues processing.
				default:
				return null;
		}
	}

	public static void main(String [] args) {
		System.out.println(new String(new byte[] {0x4a, 0x41, 0x49, 0x4a}));
	}
}
