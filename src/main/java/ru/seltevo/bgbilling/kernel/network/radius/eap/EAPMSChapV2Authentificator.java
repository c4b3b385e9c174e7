/*
 * Runs EAP-MSCHAPv2 for one EAP session as a small state machine, and start must come first: it
 * records the session identifier and sends a random 16-byte challenge. Each later peer reply goes
 * to authenticate, which extracts the 49-byte response and runs the RADIUS session's
 * authentication through isAuthOk. It then answers with a success request carrying authMessage, a
 * failure request with a fresh challenge, or a session reject. checkPassword derives authMessage
 * from the stored challenge and response, and session.errorCode links the steps.
 */
package ru.seltevo.bgbilling.kernel.network.radius.eap;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.net.ssl.SSLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.MSUtils;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

public final class EAPMSChapV2Authentificator<N extends Nas<?, ?, ?>, P> implements EAPAuthenticator<N, P> {
    public static byte OPCODE_CHALLENGE = 1;
    public static byte OPCODE_RESPONSE = 2;
    public static byte OPCODE_SUCCESS = 3;
    public static byte OPCODE_FAILURE = 4;

    private static final Logger log = LogManager.getLogger();
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * challenge expects the first response; accepting means success was sent and the peer's
     * acknowledgement is awaited; rejecting means a failure with a new challenge was sent and
     * another response is awaited.
     */
    enum State {
        challenge,
        rejecting,
        accepting
    }

    private EAPSession<N, P> session;

    public EAPMSChapV2Authentificator(EAPSession<N, P> session) {
        this.session = session;
    }

    private State state = State.challenge;

    private byte[] challenge;

    private byte[] authMessage;

    /**
     * MS-CHAPv2 identifier: it starts at the EAP session identifier and is incremented after each
     * success or failure packet.
     */
    private byte msChapV2Id;

    /**
     * Counts the retries offered after a wrong password.
     */
    private byte checkPasswordCount = 0;

    /**
     * Ответ клиента на отправленный чалендж.
     */
    private byte[] challengeResponse;


    @Override
    public EAPMessage authenticate(EAPMessage eap, RadiusSession<N, P> radiusSession, RadiusProcessor<?, N, P> processor, RadiusListenerWorker<N> req, N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, int logRecordId) throws SSLException {
        EAPMessage out = null;

        switch (state) {
            case challenge: {
                break;
            }

            case accepting: {
                // Only a one-byte reply holding the success opcode completes the login; any other
                // reply after success is rejected.
                if (eap.getData().capacity() == 1 && eap.getData().get(0) == OPCODE_SUCCESS) {
                    return session.accept();
                } else {
                    return session.reject();
                }
            }

            case rejecting: {
                // In rejecting state, a reply shorter than 2 bytes ends the session, and a longer
                // one is treated as a new response to the fresh challenge.
                if (eap.getData().capacity() < 2) {
                    return session.reject();
                }
                break;
            }

            default: {
                return session.reject();
            }
        }

        log.debug("Checking password");

        // The response starts at offset 5, after the opcode, id, 2-byte length and value-size
        // byte. checkPassword takes the peer challenge from bytes 0-15 and the NT response from
        // bytes 24-47.
        byte[] responseBytes = new byte[49];

        ByteBuffer eapData = eap.getData();
        // At least 54 bytes are needed (5 + 49); shorter data is rejected before any read.
        if (eapData.limit() < 5 + responseBytes.length) {
            return session.reject();
        }
        eapData.position(5);
        eapData.get(responseBytes, 0, 49);

        if (isAuthOk(responseBytes, eap, radiusSession, processor, req, nas, request, response, connectionSet, logRecordId)) {
            log.debug("Password OK");

            // The packet is the opcode, the id, a 2-byte big-endian length that counts these 4
            // header bytes, then the message; for example, a 42-byte authMessage gives length 46,
            // written as 0x00 0x2E.
            int length = authMessage.length + 4;
            ByteBuffer bb = ByteBuffer.wrap(new byte[length]);
            bb.put(OPCODE_SUCCESS);
            bb.put(msChapV2Id++);
            bb.put((byte) (length >> 8));
            bb.put((byte) (length & 0xFF));
            bb.put(authMessage);

            out = new EAPMessage(EAPMessage.CODE_REQUEST, session.identifier, EAPMessage.TYPE_EAP_MSCHAP_V2, bb);

            state = State.accepting;
        } else {
            log.debug("Password error");
            // Only errorCode 2, which checkPassword sets, earns a retry; any other error rejects
            // at once.
            if (session.errorCode == 2) {

                // новый чалендж для повторной попытки
                if (checkPasswordCount++ < 3) {
                    // The challenge array is refilled in place, so checkPassword checks the next
                    // response against this new value.
                    secureRandom.nextBytes(challenge);

                    StringBuilder message = new StringBuilder(80);
                    message.append("E=691 R=1 C=");

                    message.append(bytesToString(challenge));
                    message.append(" V=3 M=some error");

                    // The message is 61 bytes: 12 for the prefix, 32 hex digits of the challenge
                    // and 17 for the tail, so the packet length is 65.
                    byte[] data = message.toString().getBytes();

                    int length = data.length + 4;
                    ByteBuffer bb = ByteBuffer.wrap(new byte[length]);
                    bb.put(OPCODE_FAILURE);
                    bb.put(msChapV2Id++);
                    bb.put((byte) (length >> 8));
                    bb.put((byte) (length & 0xFF));
                    bb.put(data);

                    out = new EAPMessage(EAPMessage.CODE_REQUEST, session.identifier, EAPMessage.TYPE_EAP_MSCHAP_V2, bb);

                    state = State.rejecting;
                } else {
                    return session.reject();
                }
            } else {
                return session.reject();
            }
        }

        return out;
    }

    @Override
    public byte[][] getMppeKeys() {
        return null;
    }

    /**
     * Stores the response for checkPassword, then runs RADIUS authentication into a fresh accept
     * packet kept on the EAP session and saves its error code; it returns true only for 0. After
     * an error code other than 0 or 2, it returns false without authenticating again.
     */
    protected final boolean isAuthOk(final byte[] challengeResponse, EAPMessage eap, RadiusSession<N, P> radiusSession, RadiusProcessor<?, N, P> processor, RadiusListenerWorker<N> req, N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, int logRecordId) {
        this.challengeResponse = challengeResponse;

        if (session.errorCode == 0 || session.errorCode == 2) {
            session.acceptPacket = new RadiusPacket((byte) 0, (byte) 0);

            int errorCode = radiusSession.authentication(processor, req, nas, request, session.acceptPacket, connectionSet, logRecordId);

            session.errorCode = errorCode;

            return errorCode == 0;
        }

        return false;
    }

    @Override
    public byte getAuthentificatorType() {
        return EAPMessage.TYPE_EAP_MSCHAP_V2;
    }

    @Override
    public boolean checkPassword(RadiusAttributeSet in, RadiusAttributeSet out, String encPassw, byte[] secret, byte[] miUsed) {
        try {
            byte[] peerChallenge = new byte[16];
            byte[] ntResponse = new byte[24];

            System.arraycopy(challengeResponse, 0, peerChallenge, 0, 16);
            System.arraycopy(challengeResponse, 24, ntResponse, 0, 24);

            authMessage = MSUtils.checkMSChapV2Password(
                    challenge,
                    peerChallenge,
                    ntResponse,
                    session.userNameAttribute.getValue(),
                    encPassw,
                    null);

        } catch (Exception e) {
            log.error(e.getMessage(), e);

            return false;
        }

        if (authMessage != null) {
            return true;
        } else {
            session.errorCode = 2;
            return false;
        }
    }

    /**
     * Hex-encodes each byte high nibble first; for example, 0x3A yields HEX[3] then HEX[10]. A
     * null array gives an empty string.
     */
    private static final String bytesToString(byte[] value) {
        StringBuilder sb = new StringBuilder();
        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                sb.append(Utils.HEX[(value[i] & 0xF0) >> 4]);
                sb.append(Utils.HEX[value[i] & 0xF]);
            }
        }
        return sb.toString();
    }

    @Override
    public EAPMessage start() {

        msChapV2Id = session.identifier;

        challenge = new byte[16];
        secureRandom.nextBytes(challenge);

        // The 30 bytes are the opcode, the id, the length 0x001E (30), the value size 0x10 (16),
        // the 16-byte challenge and a 9-byte name: 1+1+2+1+16+9 = 30.
        ByteBuffer data = ByteBuffer.wrap(new byte[30]);
        EAPMessage out = new EAPMessage(EAPMessage.CODE_REQUEST, session.identifier, EAPMessage.TYPE_EAP_MSCHAP_V2, data);

        data.put(OPCODE_CHALLENGE);
        data.put(msChapV2Id);
        data.put((byte) 0x00);
        data.put((byte) 0x1E);
        data.put((byte) 0x10);
        data.put(challenge);
        data.put((byte) 'B');
        data.put((byte) 'G');
        data.put((byte) 'B');
        data.put((byte) 'i');
        data.put((byte) 'l');
        data.put((byte) 'l');
        data.put((byte) 'i');
        data.put((byte) 'n');
        data.put((byte) 'g');

        return out;
    }
}
