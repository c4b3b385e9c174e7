/*
 * Runs the inner phase of EAP-TTLS version 0. Decrypted application data arrives through the
 * tunnel inherited from EAPTLSAuthenticator and is parsed as Diameter-style AVPs into a
 * RadiusPacket. That packet is passed to the session's normal RADIUS authentication. For MS-CHAPv2
 * the result goes back through the tunnel as MS-CHAP2-Success or MS-CHAP-Error, and the next round
 * trip is handled according to the state field; for PAP and CHAP the outcome is returned at once.
 * checkPassword reads the stored inner request, and getMppeKeys splits the tunnel's TTLS keying
 * material into two keys.
 */
package ru.seltevo.bgbilling.kernel.network.radius.eap;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.MSUtils;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusDictionary;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusUtils;
import ru.seltevo.bgbilling.kernel.network.radius.info.BinaryInfo;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * EAP-TTLS (tunneled TLS)
 */
public class EAPTTLSAuthenticator0<N extends Nas<?, ?, ?>, P> extends EAPTLSAuthenticator<N, P>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Builds EAP TLV byte strings with a 4-byte header: the top bit of the first byte is the
     * mandatory flag, the next bit is cleared, the other 14 bits hold the type, and bytes 2-3 hold
     * the value length big-endian. Example: mandatory type 3 with value {0,1} gives 80 03 00 02 00
     * 01.
     */
    protected static final class TLV
    {
        /**
         * Prebuilt mandatory type-3 TLVs: the success form carries value 1 and the failure form
         * value 2.
         */
        public static final byte[] tlvResultSuccess = TLV.getBytesData(true, 3, new byte[] {0, 1});
        public static final byte[] tlvResultFailure = TLV.getBytesData(true, 3, new byte[] {0, 2});

        public final boolean mandatory;
        public final int type;
        public final byte[] value;

        protected TLV(boolean mandatory, int type, byte[] value)
        {
            this.mandatory = mandatory;
            this.type = type;
            this.value = value;
        }

        /**
         * Same encoding as the static getBytesData, using this instance's fields; the value must
         * be shorter than 65536 bytes or the length field wraps.
         */
        public byte[] getBytesData()
        {
            final byte[] result = new byte[value.length + 4];
            result[0] = (byte) (type >> 8);
            result[1] = (byte) (type & 255);
            // Clears the second-highest bit so the type cannot set it; the mandatory flag then
            // decides the top bit.
            result[0] &= 0xBF;
            if( mandatory )
                result[0] |= 0x80;
            else
                result[0] &= 0x7F;
            result[2] = (byte) (value.length >> 8);
            result[3] = (byte) (value.length & 255);
            System.arraycopy(value, 0, result, 4, value.length);
            return result;
        }

        public static byte[] getBytesData(boolean mandatory, int type, byte[] value)
        {
            final byte[] result = new byte[value.length + 4];
            result[0] = (byte) (type >> 8);
            result[1] = (byte) (type & 255);
            result[0] &= 0xBF;
            if( mandatory )
                result[0] |= 0x80;
            else
                result[0] &= 0x7F;
            result[2] = (byte) (value.length >> 8);
            result[3] = (byte) (value.length & 255);
            System.arraycopy(value, 0, result, 4, value.length);
            return result;
        }
    }

    public static final byte[] TTLSv0_START_A =
        new byte[] {(byte) 0x20}; // TTLS flags: Start, version 0

    /**
     * Phase of the inner exchange, kept per authenticator instance; tunneledAuthentificating
     * switches on it.
     */
    enum State
    {
        none,
        auth,
        accepting,
        rejecting,
        rejectingNAK;
    }

    public EAPTTLSAuthenticator0(EAPSession<N, P> session)
    {
        super(session);
    }

    /**
     * Starts at auth, so the first tunneled data is treated as the inner credentials.
     */
    private State state = State.auth;
    /**
     * Inner request parsed from the tunnel; checkPassword and the accepting branch read or replace
     * it.
     */
    private RadiusPacket internalRequest;
    /**
     * One generator shared by all instances, used for the MS-CHAP-Error challenge.
     */
    private static final Random random = new Random();

    @Override
    public EAPMessage start()
    {
        logger.debug("Start eap-ttls");
        // Pre-increments the session's EAP identifier so the request carries a new one.
        return new EAPMessage(EAPMessage.CODE_REQUEST, ++session.identifier, EAPMessage.TYPE_EAP_TTLS, ByteBuffer.wrap(TTLSv0_START_A));
    }


    /**
     * Returns a RADIUS packet code for the outer reply. It gives 11 (Access-Challenge) when an
     * MS-CHAPv2 result was put into the tunnel and the client must answer, and 2 (Access-Accept)
     * or 3 (Access-Reject) for a final result. A state with no matching case ends in
     * IllegalStateException.
     */
    @Override
    protected byte tunneledAuthentificating(EAPMessage eap, RadiusSession<N, P> radiusSession, RadiusProcessor<?, N, P> processor, RadiusListenerWorker<N> req, N nas, RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet, int logRecordId)
        throws Exception
    {
        byte[] in = tunnel.getAppBuffer();
        if (logger.isTraceEnabled()) logger.trace("Tunnel in:" + Utils.bytesToString(in));

        switch(state)
        {
            case auth:
            {
                internalRequest = parsePacket(ByteBuffer.wrap(in));

                // A fresh accept packet for each auth round collects the authentication's
                // attributes, which are later copied into the outer response.
                session.acceptPacket = new RadiusPacket((byte) 0, (byte) 0);
                internalRequest.addOptions(request);

                // User-Name (type 1) is copied so it is among the attributes later added to the
                // outer response.
                RadiusAttribute<?> username = internalRequest.getAttribute(-1, 1);
                if( username != null )
                {
                    session.acceptPacket.setAttribute(username.clone());
                }
                // Both branches below treat errorCode 0 as success and any other value as failure.
                int errorCode = radiusSession.authentication(processor, req, nas, internalRequest, session.acceptPacket, connectionSet, logRecordId);

                // MS-CHAP2-Response (vendor 311, type 25) selects the MS-CHAPv2 path; its first
                // byte is the CHAP identifier that writePacket echoes back.
                byte[] msChap2Response = internalRequest.getByteAttribute(311, 25, null);
                if(msChap2Response != null)
                {
                    byte chapIdent = msChap2Response[0];

                    if(errorCode == 0)
                    {
                        ByteBuffer bb = writePacket(session.acceptPacket, true, chapIdent);

                        tunnel.putAppBuffer(Utils.byteBufferAsArray(bb, bb.limit()));
                        logger.debug("Accepting");
                        if (logger.isTraceEnabled()) logger.trace("Tunnel out: " + Utils.bytesToString(Utils.byteBufferAsArray(bb, bb.limit())));

                        // The next tunnel round trip carries the client's acknowledgement, which
                        // the accepting case handles.
                        state = State.accepting;
                        return 11;
                    }
                    else
                    {
                        // Builds MS-CHAP-Error text of the form "E=691 R=0 C=<hex of 32 random
                        // bytes> V=3", with a fresh random challenge each time.
                        StringBuilder sb = new StringBuilder();
                        sb.append("E=").append(691); //ERROR_AUTHENTICATION_FAILURE
                        sb.append(" R=").append(0);
                        byte[] challenge = new byte[32];
                        random.nextBytes(challenge);
                        sb.append(" C=").append(Utils.bytesToHexString(challenge));
                        sb.append(" V=").append(3);

                        // A leading byte 63 is put before the text, and the result is stored as
                        // vendor 311 type 2 (MS-CHAP-Error) for writePacket to send.
                        byte[] authMessage = sb.toString().getBytes("cp1251");
                        byte[] error = new byte[authMessage.length + 1];
                        error[0] = 63;
                        System.arraycopy(authMessage, 0, error, 1, authMessage.length);

                        session.acceptPacket.setAttribute(new RadiusAttribute<>(311, 2, ByteBuffer.wrap(error)));

                        ByteBuffer bb = writePacket(session.acceptPacket, false, chapIdent);
                        tunnel.putAppBuffer(Utils.byteBufferAsArray(bb, bb.limit()));
                        logger.debug("Rejecting");
                        if (logger.isTraceEnabled()) logger.trace("Tunnel out: " + Utils.bytesToString(Utils.byteBufferAsArray(bb, bb.limit())));

                        state = State.rejecting;
                        // The session is marked as rejecting as well, and the next round returns 3
                        // from the rejecting case.
                        session.rejecting();
                        return 11;
                    }
                }
                else
                {
                    // не MSChapV2 (CHAP, PAP): результат авторизации отдаётся сразу
                    if(errorCode == 0) {

                        logger.debug("CHAP/PAP Accepted");
                        // Strips EAP-Message (79), Message-Authenticator (80), MS-CHAP2-Success
                        // and MS-MPPE-Send/Recv-Key (vendor 311: 26, 16, 17), so only the
                        // remaining attributes are copied into the outer response.
                        session.acceptPacket.removeAttributes(-1, 79);
                        session.acceptPacket.removeAttributes(-1, 80);
                        session.acceptPacket.removeAttributes(311, 26);
                        session.acceptPacket.removeAttributes(311, 16);
                        session.acceptPacket.removeAttributes(311, 17);
                        response.addAttributes(session.acceptPacket);
                        return 2;
                    } else {
                        return 3;
                    }
                }
            }
            case accepting:
            {
                logger.debug("Accepting ok");

                //ответ от клиента радиуса, что пакет верен
                boolean success = true;
                // An empty tunnel payload is the client's acknowledgement of MS-CHAP2-Success; any
                // payload is parsed only for logging and leads to a reject.
                if (in.length > 0 )
                {
                    success = false;
                    logger.warn("Radius client return error");
                    internalRequest = parsePacket(ByteBuffer.wrap(in));
                    logger.warn("Radius client packet: " + internalRequest);
                }

                logger.info(success);
                if( success )
                {
                    // Same stripping as in the PAP/CHAP path before the attributes are copied into
                    // the response.
                    session.acceptPacket.removeAttributes(-1, 79);
                    session.acceptPacket.removeAttributes(-1, 80);
                    session.acceptPacket.removeAttributes(311, 26);
                    session.acceptPacket.removeAttributes(311, 16);
                    session.acceptPacket.removeAttributes(311, 17);
                    response.addAttributes(session.acceptPacket);
                    return 2;
                }
                else
                {
                    return 3;
                }
            }
            case rejecting: {

                return 3;
            }
            case rejectingNAK: {

                return -1;
            }
        }
        throw new IllegalStateException();
    }

    @Override
    public byte getAuthentificatorType()
    {
        return EAPMessage.TYPE_EAP_TTLS;
    }

    /**
     * Tries PAP, then CHAP, then MS-CHAPv2 against the inner request and returns true at the first
     * match, with openPassw as the stored password. It reads internalRequest, so it only works
     * after the auth step has parsed one.
     */
    @Override
    public boolean checkPassword(RadiusAttributeSet request, RadiusAttributeSet response, String openPassw, byte[] secret, byte[] authenticator)
    {
        logger.debug("Checking password");

        // PAP
        RadiusAttribute.RadiusAttributeString pswd = (RadiusAttribute.RadiusAttributeString) internalRequest.getAttribute(-1, 2);
        if (pswd != null) {
            byte[] pswdBytes = pswd.getDataAsByteArray();

            // отбрасываем нулевые байты в конце пароля
            int len = pswdBytes.length - 1;
            // E.g. bytes 61 62 63 00 00 leave len at 2 and give "abc"; an all-zero buffer gives an
            // empty string.
            while(len >= 0 && pswdBytes[len] == 0)
                len--;
            try
            {
                String userPassw = new String (pswdBytes, 0, len + 1, "UTF-8");

                // Accepts either an exact match or a stored value equal to the digest of the
                // supplied password over its cp1251 bytes.
                if (userPassw != null && openPassw != null && (userPassw.equals(openPassw) || Utils.getDigest(userPassw, "cp1251").equals(openPassw)))
                    return true;

            } catch (UnsupportedEncodingException e) {
                logger.error(e.getMessage(), e);
            }
        }

        // CHAP
        if(RadiusUtils.checkChapPassword(internalRequest, authenticator, openPassw))
        {
            return true;
        }

        // MSChapV2
        if(MSUtils.checkMSChapV2Password(internalRequest, session.acceptPacket, openPassw, secret, authenticator, false))
        {
            return true;
        }

        return false;
    }

    // упрощённый разбор атрибутов, пришедших по TLS-туннелю
    protected RadiusAttributeSet parseAttributes(ByteBuffer bb)
    {
        RadiusAttributeSet result = new RadiusAttributeSet();
        int maxPosition = bb.limit();
        while(bb.position() < maxPosition)
        {
            RadiusAttribute<?> attr = parseAttribute(bb);
            logger.debug(attr);
            result.addAttribute(attr);
        }
        return result;
    }

    /**
     * Same loop as parseAttributes, but collects into a RadiusPacket with zero code and
     * identifier, which serves as the inner request.
     */
    protected RadiusPacket parsePacket(ByteBuffer bb)
    {
        RadiusPacket result = new RadiusPacket((byte) 0,(byte) 0);

        int maxPosition = bb.limit();
        while(bb.position() < maxPosition)
        {
            RadiusAttribute<?> attr = parseAttribute(bb);
            logger.debug(attr);
            result.addAttribute(attr);
        }
        return result;
    }

    // result: true - MS-CHAP2-Success с chapIdent, false - MS-CHAP-Error
    protected ByteBuffer writePacket(RadiusPacket packet, boolean result, byte chapIdent)
    {
        // The written AVP must fit in 500 bytes. If the needed attribute is absent, the returned
        // buffer is empty (limit 0).
        ByteBuffer bb = ByteBuffer.allocate(500);

        if(result)
        {
            //Response: MS-CHAP2-Success
            RadiusAttribute<?> attr = packet.getAttribute(311, 26);
            if (attr !=null)
            {
                int pos = bb.position();
                writeAttribute(attr, bb, true);
                // ident в начале данных, после 12-байтного заголовка
                bb.put(pos + 12, chapIdent);
            }
        }
        else
        {
            //Error: MS-CHAP-Error
            RadiusAttribute<?> attr = packet.getAttribute(311, 2);
            if (attr !=null)
            {
                writeAttribute(attr, bb, true);
            }
        }
        bb.flip();
        return bb;
    }

    /**
     * Encodes one attribute as an RFC 5281 AVP: a 4-byte code, a flags byte (0x80 vendor-specific,
     * 0x40 mandatory), and a 24-bit length covering header and data. Then come an optional 4-byte
     * vendor id, the data, and zero padding to a multiple of 4 that the length does not count.
     */
    private void writeAttribute(RadiusAttribute<?> attr, ByteBuffer target, boolean mandatory){
        ByteBuffer bb = ByteBuffer.allocate(1000);
        ByteBuffer data = attr.getData();
        int length = data.limit();

        //type
        bb.putInt(attr.info.type);
        //flags
        byte flags = mandatory ? (byte) 0x40 : (byte) 0x00;
        //length
        if( attr.info.vendor != -1 )
        {
            flags |= 0x80;
            // The header is 12 bytes with a vendor id and 8 without.
            length += 12;
        } else {
            length += 8;
        }
        bb.put(flags);
        // Only the low three of the four converted bytes are written, forming the 24-bit length
        // field.
        byte[] lengthBytes = Utils.convertIntToBytes(length);
        bb.put(lengthBytes[1]);
        bb.put(lengthBytes[2]);
        bb.put(lengthBytes[3]);
        //vendor
        if( attr.info.vendor != -1 ) {
            bb.putInt(attr.info.vendor);
        }
        //data
        bb.put(data);

        //padding
        int padding = length % 4;
        if (padding > 0) {
            for(int i = padding; i < 4; i++)
                bb.put((byte)0);
        }

        bb.flip();

        target.put(bb);
        // Rewound only so the log line can show the bytes just copied.
        bb.rewind();

        logger.debug("Write attribute " + Utils.bytesToString(Utils.byteBufferAsArray(bb.slice())));
    }

    /**
     * Reverses writeAttribute. It reads the header, checks the data length against the bytes left,
     * and decodes the data through the dictionary entry. It then skips padding, leaving the buffer
     * at the next AVP.
     */
    protected RadiusAttribute<?> parseAttribute(ByteBuffer bb)
    {
        int type = bb.getInt();
        byte flags = bb.get();
        // Each byte is masked after shifting so sign extension of a negative byte cannot leak into
        // higher bits.
        int length = 0x00FF0000 & (bb.get() << 16);
        length |= 0x0000FF00 & (bb.get() << 8);
        length |= 0x000000FF & bb.get();

        // Padding is computed from the full AVP length before the header size is subtracted; e.g.
        // length 62 with the vendor flag leaves 50 data bytes and then skips 2.
        int padding = length % 4;
        int vendor;
        if ((flags & 0x80) > 0)
        {
            vendor = bb.getInt();
            length -= 12;
        }
        else
        {
            vendor = -1;
            length -= 8;
        }

        // Rejects lengths shorter than the header or running past the buffer.
        if( length < 0 || length > bb.remaining() )
        {
            throw new IllegalArgumentException( "Invalid attribute length: vendor=" + vendor + ", type=" + type + ", length=" + length + ", remaining=" + bb.remaining() );
        }

        RadiusAttributeInfo.RadiusAttributeHeader header = new RadiusAttributeInfo.RadiusAttributeHeader();

        header.vendor = vendor;
        header.type = type;
        header.length = length;

        logger.debug("vendor=" + vendor);
        logger.debug("type=" + type);
        logger.debug("length=" + length);

        // Attributes missing from the dictionary are kept as binary under a generated UNKNOWN name
        // instead of failing.
        RadiusAttributeInfo<?> info = RadiusDictionary.getAttributeInfo(vendor, type);
        if( info == null )
        {
            String name = "UNKNOWN[" + header.vendor + "-" + header.type + "]";
            info = new BinaryInfo(header.vendor, header.type, name, 0, 1, 1, false, false, null);
        }

        RadiusAttribute<?> result = info.read(bb, header);

        if( padding > 0 )
            bb.position(bb.position() + (4 - padding));

        return result;
    }

    // RFC5281
    @Override
    public byte[][] getMppeKeys()
    {
        // The first 32 bytes of the TTLS keying material become the receive key and the next 32
        // the send key, so the material must be at least 64 bytes.
        byte[] key = tunnel.getKeyMaterial(LABEL_KEYING_MATERIAL_TTLS);
        byte[] recv = new byte[32];
        byte[] send = new byte[32];
        System.arraycopy(key, 0, recv, 0, 32);
        System.arraycopy(key, 32, send, 0, 32);
        return new byte[][] {recv, send};
    }

    /**
     * ISO-8859-1 gives one byte per character of the label.
     */
    private static final byte[] LABEL_KEYING_MATERIAL_TTLS = getBytes("ttls keying material");
    private static byte[] getBytes(String s)
    {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
