/*
 * Runs the inner phase of PEAP version 0 over the TLS tunnel held by the parent class.
 * tunneledAuthentificating reads the decrypted application data and rebuilds an EAP message from
 * it: the first byte is the type, the rest is payload, and code and identifier are copied from the
 * outer message. It then advances a small state machine. State none asks for identity, auth hands
 * messages to an inner MS-CHAPv2 authenticator, and on its success a Result TLV is sent and the
 * state becomes accepting. In accepting, the peer's echoed Result TLV decides the outcome. Replies
 * go back through tunnel.putAppBuffer, and the byte returned differs by branch.
 */
package ru.seltevo.bgbilling.kernel.network.radius.eap;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

public final class EAPPEAPAuthenticator0<N extends Nas< ? , ? , ? >, P> extends EAPTLSAuthenticator<N, P>
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Type-length-value item: 2 bytes of flags and type, 2 bytes of value length, then the value.
	 */
	protected final static class TLV {
		public final boolean mandatory;
		public final int type;
		public final byte[] value;

		protected TLV(boolean mandatory, int type, byte[] value) {
			this.mandatory = mandatory;
			this.type = type;
			this.value = value;
		}

		/**
		 * The top bit of the first byte is the mandatory flag and bit 6 is always cleared, so the
		 * type keeps its low 14 bits. Example: mandatory type 3 with value {0,1} encodes as 80 03
		 * 00 02 00 01.
		 */
		public byte[] getBytesData() {
			byte[] result = new byte[value.length + 4];
			result[0] = (byte)(type >> 8);
			result[1] = (byte)(type & 0xff);
			result[0] &= 0xBF;
			if(mandatory) {
				result[0] |= 0x80;
			} else {
				result[0] &= 0x7f;
			}
			result[2] = (byte)(value.length >> 8);
			result[3] = (byte)(value.length & 0xff);
			System.arraycopy(value, 0, result, 4, value.length);
			return result;
		}

		/**
		 * Static twin of the instance method, used to build the constant result TLVs below.
		 */
		public static byte[] getBytesData(boolean mandatory, int type, byte[] value) {
			byte[] result = new byte[value.length + 4];
			result[0] = (byte)(type >> 8);
			result[1] = (byte)(type & 0xff);
			result[0] &= 0xBF;
			if(mandatory) {
				result[0] |= 0x80;
			} else {
				result[0] &= 0x7f;
			}
			result[2] = (byte)(value.length >> 8);
			result[3] = (byte)(value.length & 0xff);
			System.arraycopy(value, 0, result, 4, value.length);
			return result;
		}

		/**
		 * Result TLVs of type 3 with status 1 and 2; each is 6 bytes long, which the accepting
		 * check relies on.
		 */
		public final static byte[]
			tlvResultSuccess = getBytesData(true, 3, new byte[]{0,1}),
			tlvResultFailure = getBytesData(true, 3, new byte[]{0,2});
	}

	/**
	 * Single flags byte sent as the whole payload of the first PEAP request by start().
	 */
	public static final byte[]
	PEAPv0_START_A = new byte[] {(byte)0x20};

	/**
	 * Inner-phase progress; it starts at none and changes only inside tunneledAuthentificating.
	 */
	enum State {none,auth,accepting,rejectingNAK};

	public EAPPEAPAuthenticator0(EAPSession<N, P> session) {
		super(session);
	}
	
	private State state = State.none;
	/**
	 * Inner method, created on the first message handled in state auth.
	 */
	private EAPAuthenticator<N, P> authenticator = null;

	@Override
	public EAPMessage start() {
		// Pre-increments the shared session identifier, so the first request carries a new id.
		return new EAPMessage(EAPMessage.CODE_REQUEST, ++session.identifier, EAPMessage.TYPE_PEAP, ByteBuffer.wrap(PEAPv0_START_A));
	}

	@Override
	protected byte tunneledAuthentificating(final EAPMessage _eap, final RadiusSession<N, P> radiusSession, final RadiusProcessor<?, N, P> processor, RadiusListenerWorker<N> req, N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, final int logRecordId)
		throws Exception
	{
		// Decrypted data from the peer; an empty array gives a message with type 0 and no payload.
		byte[] in = tunnel.getAppBuffer();
		if(logger.isDebugEnabled()) {
			logger.debug("tunnel in:" + Utils.bytesToString(in));
		}
		final EAPMessage eap;
		if(in.length > 0) {
			eap = new EAPMessage(_eap.code, _eap.identifier, in[0],  ByteBuffer.wrap(Arrays.copyOfRange(in, 1 , in.length)));
		} else {
			eap = new EAPMessage(_eap.code, _eap.identifier, (byte)0, null);
		}

		byte result;
		EAPMessage out;
		switch(state) {
			case auth:
				// The first message in auth is the peer's identity answer; it is not passed on,
				// and only the inner method's start request is sent.
				if(authenticator == null) {
					authenticator = new EAPMSChapV2Authentificator<N, P>(session);
					out = authenticator.start();
					result = 11;
				} else {
					// Inner messages of the inner method's type, or Notification, go to MS-CHAPv2.
					// Its Success is not forwarded but replaced by a Result TLV request that keeps
					// the current identifier.
					if(eap.type == authenticator.getAuthentificatorType() || eap.type == EAPMessage.TYPE_NOTIFICATION) {
						out = authenticator.authenticate(eap, radiusSession, processor, req, nas, request, response, connectionSet, logRecordId);
						switch(out.code) {
							case EAPMessage.CODE_REQUEST:
								result = 11;
								break;
							case EAPMessage.CODE_SUCCESS:
								// Written with the full EAP header, and the method returns at
								// once, skipping the compact PEAPv0 write at the end.
								tunnel.putAppBuffer(EAPMessage.toByteArray(EAPMessage.CODE_REQUEST, session.identifier, EAPMessage.TYPE_EAP_TLV, ByteBuffer.wrap(TLV.tlvResultSuccess)));
								state = State.accepting;
								return 11;
							default:
								// Any other inner code marks the session for rejection and sends
								// the failure TLV, also with the full header.
								tunnel.putAppBuffer(reject().toByteArray());
								return 11;
						}
					} else if(eap.type == EAPMessage.TYPE_NAK) {
						// A NAK gets a failure Result TLV; after that the rejectingNAK state stops
						// all further tunnel output.
						logger.debug("Recieve NAK");
						out = new EAPMessage(EAPMessage.CODE_REQUEST, session.identifier, EAPMessage.TYPE_EAP_TLV, ByteBuffer.wrap(TLV.tlvResultFailure));
						state = State.rejectingNAK;
						result = 11;
					} else {
						out = reject();
						result = 11;
					}
				}
				break;

			case accepting:
				// The success TLV is 6 bytes long, so the loop compares the last 6 bytes of in
				// with it, and the length check keeps in.length - 6 from going negative. Example:
				// data ending 80 03 00 02 00 01 matches and returns 2.
				boolean success = in.length >= TLV.tlvResultSuccess.length;
				// the tail of the tunneled reply must be the success result TLV
				for(int i = in.length - 6, j = 0; success && i < in.length; i++, j++) {
					if(TLV.tlvResultSuccess[j] != in[i]) {
						success = false;
						break;
					}
				}
				if(success) {
					// Copies the prepared accept attributes into the response, leaving out
					// attributes 79 and 80 and vendor 311 attributes 26, 16 and 17.
					if(session != null && session.acceptPacket != null) {
						session.acceptPacket.removeAttributes(-1, 79);
						session.acceptPacket.removeAttributes(-1, 80);
						session.acceptPacket.removeAttributes(311, 26);
						session.acceptPacket.removeAttributes(311, 16);
						session.acceptPacket.removeAttributes(311, 17);
						response.addAttributes(session.acceptPacket);
					}
					return 2;
				}
				return 3;
				
			case rejectingNAK:
				 // After the NAK failure TLV, each further call returns -1 without writing to the
				 // tunnel.
				 return -1;
			default:
				logger.debug("Identity request");
				 // Covers state none: asks for identity, reusing the current identifier without
				 // incrementing it.
				 out = new EAPMessage(EAPMessage.CODE_REQUEST, session.identifier, EAPMessage.TYPE_IDENTITY, null);
				state = State.auth;
				result = 11;
		}
		if(logger.isDebugEnabled()) {
			logger.debug("tunnel out: " + Utils.bytesToString(out.toPEAPv0ByteArray()));
		}
		// Compact PEAPv0 form: type and payload only.
		tunnel.putAppBuffer(out.toPEAPv0ByteArray());
		return result;
	}

	/**
	 * Sets the outer session action to rejectingWithErrorCode, so EAPSession.checkPacket answers
	 * later packets with an EAP Failure.
	 */
	private EAPMessage reject() {
		session.rejecting();
		return new EAPMessage(EAPMessage.CODE_REQUEST, session.identifier, EAPMessage.TYPE_EAP_TLV, ByteBuffer.wrap(TLV.tlvResultFailure));
	}

	@Override
	public byte getAuthentificatorType() {
		return EAPMessage.TYPE_PEAP;
	}

	@Override
	public boolean checkPassword(RadiusAttributeSet request, RadiusAttributeSet response, String openPassw, byte[] secret, byte[] authenticator) {
		// Delegates to the inner authenticator created in the auth state.
		return this.authenticator.checkPassword(request, response, openPassw, secret, authenticator);
	}
}
