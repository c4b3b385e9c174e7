/*
 * Runs the EAP-TLS method for one EAP session. Each incoming EAP response's TLS bytes are
 * gathered, across peer fragments if needed, and fed into a TLS tunnel. The handshake is then
 * advanced, and the tunnel's output is wrapped back into EAP-TLS requests, split into 1024-byte
 * fragments when it is larger. The static init must run before any instance is built, since the
 * constructor takes its tunnel from the shared static context. Once the handshake is established,
 * tunneledAuthentificating picks accept or reject, and getMppeKeys reads key material from the
 * same tunnel.
 */
package ru.seltevo.bgbilling.kernel.network.radius.eap;

import seltevo.billing.server.radius.auth.eap.tls.TLSTunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JComboBox;
import javax.swing.plaf.ComboBoxUI;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.sql.ConnectionSet;

public class EAPTLSAuthenticator<N extends Nas<?, ?, ?>, P> implements EAPAuthenticator<N, P> {
    /**
     * EAP-TLS flag bits in the first data byte: 0x20 is Start, 0x40 is More fragments, 0x80 is
     * Length included.
     */
    protected static final byte TLS_START = 0x20;
    protected static final byte TLS_MORE_FRAGMENTS = 0x40;
    protected static final byte TLS_HAS_LENGTH = (byte)0x80;

    /**
     * One-byte payload holding only the Start flag, sent by start() to open the TLS exchange.
     */
    public static final byte[] TLS_START_A = new byte[]{TLS_START};

    /**
     * Shared by all instances and null until init runs; constructing an authenticator before init
     * fails on tlsContext.createTunnel().
     */
    protected static TLSTunnel.Context tlsContext = null;

    public static void init(Preferences setup) {
        // The checkClientTrusted and checkServerTrusted methods here have empty bodies and never
        // throw, so no certificate chain is refused by this trust manager.
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};

        tlsContext = new TLSTunnel.Context(setup, trustManagers, false);
    }

    /**
     * Holds a tunnel reply over 1024 bytes while nextFragment sends it piece by piece;
     * eapFragmentedOffset is how many bytes are already sent.
     */
    private byte[] eapFragmentedReply = null;
    private int eapFragmentedOffset = 0;

    //При фрагментации TLS хранит в себе все данные пакета (включая те, что не вошли в предыдущие пакеты) для записи в tunnel
    private ByteArrayOutputStream input = new ByteArrayOutputStream(512);

    @Override
    public byte getAuthentificatorType() {
        return EAPMessage.TYPE_EAP_TLS;
    }

    protected final EAPSession<N, P> session;
    protected final TLSTunnel tunnel;

    /**
     * Each authenticator gets its own tunnel, so the TLS state lives as long as this EAP session
     * object.
     */
    protected EAPTLSAuthenticator(final EAPSession<N, P> session) {
        this.session = session;
        this.tunnel = tlsContext.createTunnel();
    }

    @Override
    public EAPMessage start() {
        // Pre-increments the session identifier, so the Start request carries a fresh id.
        return new EAPMessage(EAPMessage.CODE_REQUEST, ++session.identifier, EAPMessage.TYPE_EAP_TLS, ByteBuffer.wrap(TLS_START_A));
    }

    /**
     * Unwraps one EAP-TLS response, drives the tunnel and returns the next EAP request, or an
     * accept or reject from the session; any exception thrown inside ends in session.reject().
     */
    @Override
    public EAPMessage authenticate(EAPMessage eap, RadiusSession<N, P> radiusSession, RadiusProcessor<?, N, P> processor, RadiusListenerWorker<N> req, N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, int logRecordId) throws SSLException {
        // A non-null result from checkPacket ends processing before any TLS data is read.
        EAPMessage result = session.checkPacket(eap, response);
        if (result != null) return result;

        final ByteBuffer bb = eap.getData();
        // When eap.type is 2 no flags byte is consumed, so dflags is 0 and the whole payload is
        // treated as TLS data.
        final byte dflags = eap.type == 2 ? 0 : bb.get();

        // Replies built from here always carry no flags; only nextFragment and the length logic in
        // putToResponse add bits.
        final byte flags = (byte)0;

        try {

            // A payload of exactly one byte, the flags alone, while more fragments are awaited is
            // rejected.
            if(eap.getData().limit() == 1 && session.action == EAPSession.Action.handshaking_waitnext)
                return session.reject();

            //флаг L: в пакете передана полная длина TLS-сообщения
            if((dflags & TLS_HAS_LENGTH) != 0) {
                // The 4-byte total length is skipped, not checked; the data is simply appended to
                // input.
                bb.getInt();
            }

            if(bb.hasRemaining()) {
                final byte[] b = new byte[bb.remaining()];
                bb.get(b, 0, b.length);
                input.write(b, 0, b.length);
                // Bytes are kept in input for the later putInputPacket call and are also handed to
                // the tunnel right away.
                tunnel.updatePacketBuffer(b);
            }
            else if(eapFragmentedReply != null) {
                // An empty response while a long reply is pending acknowledges the last fragment,
                // so the next one is sent.
                return nextFragment();
            }

            // The peer has more fragments, so an empty request with no flags asks for the next one
            // and the tunnel is not run yet.
            if((dflags & TLS_MORE_FRAGMENTS) != 0) {
                session.action = EAPSession.Action.handshaking_waitnext;
                return putToResponse(EAPMessage.CODE_REQUEST, session.identifier, flags, null, 0, false);
            }
            else if(session.action == EAPSession.Action.handshaking_waitnext) {
                session.action = EAPSession.Action.handshaking;
            }

            // Only once the last peer fragment arrives does the whole gathered message go to the
            // tunnel; input is then reset for the next message.
            tunnel.putInputPacket(input.toByteArray());
            input = new ByteArrayOutputStream();

            try {
                switch(tunnel.handshake()) {
                    case established:
                        // On an established tunnel, handshaking moves to messaging, messaging
                        // stays as it is, and any other action rejects.
                        switch(session.action) {
                            case handshaking:
                                session.action = EAPSession.Action.messaging;
                                break;
                            case messaging:
                                break;
                            default:
                                return session.reject();
                        }

                        byte[] data = tunnel.getPacketInputBuffer();
                        if(data != null && data.length > 0)
                            try {
                                tunnel.putPacketBuffer(data);

                            } catch(SSLException e) { // отказ клиента от сертификата сервера
                                // A client refusal of the server certificate shows as an
                                // SSLException whose message ends with access_denied; it is sent
                                // back to the peer with a notification.
                                if(e.getMessage().endsWith("access_denied"))
                                    return session.rejectWithNotify(response, "Клиент отклонил сертификат сервера!");
                                e.printStackTrace();
                                return session.reject();
                            }

                        // The codes follow the comment above tunneledAuthentificating; any other
                        // code falls through to send the tunnel output.
                        switch(tunneledAuthentificating(eap, radiusSession, processor, req, nas, request, response, connectionSet, logRecordId)) {
                            case -1:
                                return session.rejectWithNotify(response, "Данный метод проверки подлинности пользователя не поддерживается сервером!");
                            case 2:
                                return session.accept();
                            case 3:
                                return session.reject();
                            default:
                                break;
                        }
                        break;
                    case handshaking:
                    case none:
                        data = tunnel.getPacketInputBuffer();
                        if(data != null && data.length > 0)
                            try {
                                tunnel.putPacketBuffer(data);
                            } catch(SSLException e) {
                                e.printStackTrace();
                                return session.reject();
                            }
                        break;
                    default:
                        return session.reject();
                }
            } catch(IOException e) {
                e.printStackTrace();
                return session.reject();
            }

            // EAP.TLS: формирование данных для отправки оборудованию
            byte[] data = tunnel.getPacketOutputBuffer();

            // Example: a 2500-byte reply is sent by nextFragment as 1024 + 1024 + 452 bytes.
            if(data != null && data.length > 1024) {
                eapFragmentedReply = data;
                return nextFragment();
            }

            return putToResponse(EAPMessage.CODE_REQUEST, session.identifier, flags, data, data.length, false);

        } catch(Exception e) {
            e.printStackTrace();
            return session.reject();
        }

    }

    /**
     * Sends the next slice of eapFragmentedReply. Only the first slice carries the 4-byte total
     * length, and every slice but the last sets the More flag.
     */
    private EAPMessage nextFragment() {
        int left = eapFragmentedReply.length - eapFragmentedOffset;
        byte flags = 0;
        // Example with 2500 bytes: offset 0 sends 1024 with More, offset 1024 sends 1024 with
        // More, and offset 2048 sends 452 with no More.
        if(left > 1024) {
            left = 1024;
            flags |= TLS_MORE_FRAGMENTS;
        }
        final byte[] data = new byte[left];
        System.arraycopy(eapFragmentedReply, eapFragmentedOffset, data, 0, data.length);
        final EAPMessage result = putToResponse(EAPMessage.CODE_REQUEST, session.identifier, flags, data, eapFragmentedReply.length, eapFragmentedOffset == 0);
        eapFragmentedOffset += data.length;
        // After the last slice the state is cleared, so a later empty response is not taken as a
        // fragment ack.
        if(eapFragmentedReply.length == eapFragmentedOffset) {
            eapFragmentedReply = null;
            eapFragmentedOffset = 0;
        }
        return result;
    }

    /**
     * Builds the same payload as the overload below but writes it into response as attribute 79,
     * the RADIUS EAP-Message attribute, rather than returning it.
     */
    protected void putToResponse(RadiusPacket response, final byte code, final byte id, byte flags, byte[] data, final int len, final boolean lengthIncluded) {
        int length = 1;
        if(lengthIncluded) {
            if(data != null && data.length > 0) {
                length += data.length + 4;
                flags |= TLS_HAS_LENGTH;
            }

            final byte[] result = new byte[length];
            result[0] = flags;
            if(data != null && data.length > 0) {
                result[1] = (byte)((len >> 24) & 0xFF);
                result[2] = (byte)((len >> 16) & 0xFF);
                result[3] = (byte)((len >> 8) & 0xFF);
                result[4] = (byte)((len >> 0) & 0xFF);
                System.arraycopy(data, 0, result, 5, data.length);
            }

            response.setAttributes(-1, 79, new EAPMessage(code, id, getAuthentificatorType(), ByteBuffer.wrap(result)).toRadiusAttributes());
        }
        else {
            if(data != null && data.length > 0)
                length += data.length;

            final byte[] result = new byte[length];
            result[0] = flags;
            if(data != null && data.length > 0)
                System.arraycopy(data, 0, result, 1, data.length);

            response.setAttributes(-1, 79, new EAPMessage(code, id, getAuthentificatorType(), ByteBuffer.wrap(result)).toRadiusAttributes());
        }
    }

    /**
     * Lays out the EAP-TLS data as the flags byte, then an optional 4-byte length, then the data.
     * With no data only the flags byte is sent and the Length flag is not set, even if
     * lengthIncluded is true.
     */
    protected EAPMessage putToResponse(final byte code, final byte identifier, byte flags, byte[] data, final int len, final boolean lengthIncluded) {

        int length = 1; // length of 'flags'

        // construct packet: 'flags' + [length] + [data]
        if(lengthIncluded) {

            if(data != null && data.length > 0) {
                length += data.length + 4;
                flags |= TLS_HAS_LENGTH;
            }

            byte[] result = new byte[length];
            result[0] = flags;
            if(data != null && data.length > 0) {
                // len is the total message size written big-endian, not this slice's size.
                // Example: a first slice of 1024 bytes out of 2500 gives 1029 bytes, with the
                // length field holding 2500.
                result[1] = (byte)((len >> 24) & 0xFF);
                result[2] = (byte)((len >> 16) & 0xFF);
                result[3] = (byte)((len >> 8) & 0xFF);
                result[4] = (byte)((len >> 0) & 0xFF);
                System.arraycopy(data, 0, result, 5, data.length);
            }
            return new EAPMessage(code, identifier, getAuthentificatorType(), ByteBuffer.wrap(result));
        }
        else {
            if(data != null && data.length > 0)
                length += data.length;

            byte[] result = new byte[length];
            result[0] = flags;
            if(data != null && data.length > 0)
                System.arraycopy(data, 0, result, 1, data.length);

            return new EAPMessage(code, identifier, getAuthentificatorType(), ByteBuffer.wrap(result));
        }
    }

    // возвращает 2 - принять, 3 - отклонить, -1 - метод не поддерживается, иное - продолжить
    protected byte tunneledAuthentificating(final EAPMessage eap, final RadiusSession<N, P> radiusSession, final RadiusProcessor<?, N, P> processor, final RadiusListenerWorker<N> req, final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, final int logRecordId) throws Exception {
        // Returns accept (2) when the response data is a single byte, the flags alone, and reject
        // (3) otherwise; subclasses can override this to run an inner method.
        return (byte)(eap.getData().limit() == 1 ? 2 : 3);
    }

    @Override
    public byte[][] getMppeKeys() {
        // Splits the tunnel key material as bytes 0 to 31 for the receive key and bytes 32 to 63
        // for the send key, so it needs at least 64 bytes.
        final byte[] key = tunnel.getKeyMaterial();

        final byte[] recv = new byte[32];
        final byte[] send = new byte[32];

        System.arraycopy(key, 0, recv, 0, 32);
        System.arraycopy(key, 32, send, 0, 32);

        return new byte[][] { recv, send };
    }

    @Override
    public boolean checkPassword(RadiusAttributeSet request, RadiusAttributeSet response, String openPassw, byte[] secret, byte[] authenticator) {
        // Password checks do not apply to this method; calling it always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * A combo box UI whose popup never opens and that never takes focus: setPopupVisible does
     * nothing and both queries return false.
     */
    class NoPopupComboBoxUI extends ComboBoxUI {

        @Override
        public void setPopupVisible(JComboBox<?> c, boolean v) {
        }

        @Override
        public boolean isPopupVisible(JComboBox<?> c) {
            return false;
        }

        @Override
        public boolean isFocusTraversable(JComboBox<?> c) {
            return false;
        }
    }
}
