/*
 * Builds, encodes and decodes RADIUS packets. parse turns a received byte buffer into a packet
 * whose attributes RadiusDictionary fills in. createResponse derives a reply that carries the
 * request's authenticator and echoed State and Proxy-State attributes. write encodes a packet into
 * a buffer in a fixed order: attributes first, then the length patch, then the HMAC-MD5
 * Message-Authenticator, and last the MD5 authenticator, which covers that HMAC. Each packet also
 * carries a name-keyed option map, a trace created on demand and a creation timestamp that
 * toString uses to report processing time.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Trace;
import ru.seltevo.bgbilling.server.util.TraceImpl;
import ru.seltevo.common.Utils;

/**
 * Attribute storage and lookup come from RadiusAttributeSet through the standartAttributes and
 * vendorAttributes maps used throughout this class.
 */
public class RadiusPacket extends RadiusAttributeSet
{
    private static final Logger log = LogManager.getLogger();

    public static final byte ACCESS_REQUEST     = 1;
    public static final byte ACCESS_ACCEPT      = 2;
    public static final byte ACCESS_REJECT      = 3;
    public static final byte ACCOUNTING_REQUEST = 4;
    public static final byte ACCOUNTING_RESPONSE= 5;
    public static final byte ACCOUNTING_STATUS  = 6;
    public static final byte PASSWORD_REQUEST   = 7;
    public static final byte PASSWORD_ACCEPT    = 8;
    public static final byte PASSWORD_REJECT    = 9;
    public static final byte ACCOUNTING_MESSAGE = 10;
    public static final byte ACCESS_CHALLENGE   = 11;
    public static final byte STATUS_SERVER      = 12;
    public static final byte STATUS_CLIENT      = 13;

    public static final byte DISCONNECT_REQUEST = 40;
    public static final byte DISCONNECT_ACK     = 41;
    public static final byte DISCONNECT_NAK     = 42;
    
    public static final byte CoA_REQUEST        = 43;
    public static final byte CoA_ACK            = 44;
    public static final byte CoA_NAK            = 45;
    
    /**
     * Acct-Status-Type.Start
     */
    public static final byte ACCOUNTING_STATUS_START  = 1;
    /**
     * Acct-Status-Type.Stop
     */
    public static final byte ACCOUNTING_STATUS_STOP   = 2;
    /**
     * Acct-Status-Type.Interim-Update
     */
    public static final byte ACCOUNTING_STATUS_UPDATE = 3;

    /**
     * Indexed directly by the code byte, so its 46 slots cover codes 0 through 45; codes without
     * an entry, such as 0 or 20, map to null.
     */
    private static final String[] CODE_STRING = new String[46];
    static
    {
        CODE_STRING[ACCESS_REQUEST] = "Access-Request";
        CODE_STRING[ACCESS_ACCEPT] = "Access-Accept";
        CODE_STRING[ACCESS_REJECT] = "Access-Reject";
        CODE_STRING[ACCOUNTING_REQUEST] = "Accounting-Request";
        CODE_STRING[ACCOUNTING_RESPONSE] = "Accounting-Response";
        CODE_STRING[ACCOUNTING_STATUS  ] = "Accounting-Status";
        CODE_STRING[PASSWORD_REQUEST] = "Password-Request";
        CODE_STRING[PASSWORD_ACCEPT] = "Password-Accept";
        CODE_STRING[PASSWORD_REJECT] = "Password-Reject";
        CODE_STRING[ACCOUNTING_MESSAGE] = "Accounting-Message";
        CODE_STRING[ACCESS_CHALLENGE] = "Access-Challenge";
        CODE_STRING[STATUS_SERVER] = "Status-Server";
        CODE_STRING[STATUS_CLIENT] = "Status-Client";

        CODE_STRING[DISCONNECT_REQUEST] = "Disconnect-Request";
        CODE_STRING[DISCONNECT_ACK] = "Disconnect-ACK";
        CODE_STRING[DISCONNECT_NAK] = "Disconnect-NAK";

        CODE_STRING[CoA_REQUEST] = "CoA-Request";
        CODE_STRING[CoA_ACK] = "CoA-ACK";
        CODE_STRING[CoA_NAK] = "CoA-NAK";
    }

    /**
     * Not final: setCode and fromPacket replace it after construction, and write and
     * createResponse branch on its value at the time they run.
     */
    private byte code;
    public final byte identifier;

    /**
     * Request Authenticator
     */
    protected final byte[] requestAuthenticator;

    /**
     * Authenticator
     */
    protected byte[] authenticator;

    /**
     * Message Authenticator
     */
    protected final byte[] messageAuthenticator;

    /**
     * Set when the object is constructed; toString reports the milliseconds elapsed since then for
     * Access-Accept, Access-Reject and Accounting-Response packets.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Acct-Status-Type copied from the request by createResponse; -1 means none, and toString then
     * omits the accounting process time.
     */
    private int requestAcctStatusType = -1;

    private TraceImpl trace;

    /**
     * -1 by default; createResponse, clone and fromPacket carry it over from the source packet.
     */
    int vendorCode = -1;

    /**
     * Used by parse, createResponse and clone; the authenticator arrays and the option map are
     * stored as given, not copied.
     */
    protected RadiusPacket(byte code, byte identifier, byte[] requestAuthenticator, byte[] authenticator,
            byte[] messageAuthenticator, Map<Integer, List<RadiusAttribute<?>>> standartAttributes,
            Map<Integer, Map<Integer, List<RadiusAttribute<?>>>> vendorAttributes,
            Map<String, Object> optionMap)
    {
        super(standartAttributes, vendorAttributes);

        this.code = code;
        this.identifier = identifier;
        this.requestAuthenticator = requestAuthenticator;
        this.authenticator = authenticator;
        this.messageAuthenticator = messageAuthenticator;
        this.optionMap = optionMap;
    }

    /**
     * Creates an outgoing packet with no request authenticator and a fresh random 16-byte
     * authenticator from SecureRandom; write sends it unchanged only for Access-Request and
     * replaces it for other codes.
     */
    public RadiusPacket(byte code, byte identifier)
    {
        super(new HashMap<>(), new HashMap<>());
        this.code = code;
        this.identifier = identifier;
        this.requestAuthenticator = null;
        this.authenticator = new byte[16];
        random.nextBytes(authenticator);
        this.messageAuthenticator = null;
        this.optionMap = new HashMap<>(8);
    }

    private static final Random random = new SecureRandom();

    /**
     * @return the code
     */
    public byte getCode()
    {
        return code;
    }

    public void setCode(byte code)
    {
        this.code = code;
    }

    /**
     * Only these four codes count; Password-Request, Status-Server and every reply code return
     * false.
     */
    public boolean isRequest()
    {
        switch (code)
        {
            case ACCESS_REQUEST:
            case ACCOUNTING_REQUEST:
            case CoA_REQUEST:
            case DISCONNECT_REQUEST:
                return true;
        }
        return false;
    }

    /**
     * Sixteen zero bytes written as the authenticator placeholder for Accounting, Disconnect and
     * CoA requests, so the MD5 computed later in write covers zeros in that field.
     */
    static final byte[] empty16 = new byte[16];

    /**
     * Precondition: the packet must start at index 0 of bb, because the length patch, the HMAC and
     * the authenticator are all located through a slice taken from index 0. On return, bb's
     * position and limit both sit at the end of the packet. key is the shared secret used for both
     * the HMAC and the MD5.
     */
    public void write(ByteBuffer bb, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
    {
        byte[] authenticator;

        authenticator = this.authenticator;

        final int position;
        bb.put(code);
        bb.put(identifier);

        // The real length is only known after all attributes are written; it is patched at offset
        // 2 below.
        bb.putShort((short) 0); // reserve for packet length

        switch (code)
        {
            case ACCESS_REQUEST:
            {
                bb.put(authenticator);
                break;
            }
            case ACCOUNTING_REQUEST:
            case DISCONNECT_REQUEST:
            case CoA_REQUEST:
            {
                bb.put(empty16);
                break;
            }
            // Precondition for reply codes: requestAuthenticator must be set, as createResponse
            // does, since it is written into the authenticator field here.
            default:
            {
                bb.put(requestAuthenticator);
            }
        }

        // write attributes
        RadiusAttribute<?> messageAuthenticator = null;

        // Only standard attributes are scanned for type 80 (Message-Authenticator), and the
        // assertion expects at most one.
        for (List<RadiusAttribute<?>> list : standartAttributes.values())
        {
            for (RadiusAttribute<?> ra : list)
            {
                ra.write(bb);
                // Message-Authenticator
                if (ra.info.type == 80 )
                {
                    assert messageAuthenticator==null;
                    messageAuthenticator = ra;
                }
            }
        }

        for (Map<Integer, List<RadiusAttribute<?>>> map : vendorAttributes.values())
        {
            for (List<RadiusAttribute<?>> list : map.values())
            {
                for (RadiusAttribute<?> ra : list)
                {
                    ra.write(bb);
                }
            }
        }

        // Example: a 20-byte header followed by attributes of 6 and 18 bytes leaves the position
        // at 44, so the slice below has limit 44, and 44 is written into bytes 2 and 3.
        position = bb.position();

        // write packet length
        bb.limit(bb.position());
        bb.position(0);

        // The slice shares its content with bb, so writes through data change the encoded packet
        // in place, while bb's own position goes back to the packet end.
        final ByteBuffer data = bb.slice();
        bb.position(position);

        final short packetLength = (short) data.limit();

        data.position(2);
        data.putShort(packetLength);

        // MessageAuthenticator
        if (messageAuthenticator!=null)
        {
            // will calc HMAC-MD5 &  place it in "Message-Authenticator"
            data.rewind();
            final byte[] hmac = RadiusUtils.getHmacMD5(key, data);

            // write HMAC to the attribute value
            data.position(2 + messageAuthenticator.bufferPosition);
            data.put(hmac);
        }

        // calc authenticator
        switch (code)
        {
            // Access-Request keeps the random authenticator already written at offset 4.
            case ACCESS_REQUEST:
            {
                break;
            }
            // For every other code the authenticator is MD5 over the packet as written, with the
            // zero placeholder or the request authenticator at offset 4, followed by the key. The
            // digest overwrites bytes 4 to 19 and is stored back, so getAuthenticator returns what
            // was sent.
            default:
            {
                data.rewind();
                final MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(data);
                md5.update(key);

                authenticator = md5.digest();
                data.position(4);
                data.put(authenticator);

                this.authenticator = authenticator;
            }
        }
    }

    public static RadiusPacket parse(final ByteBuffer bb) throws BGException
    {
        return parse(bb, false);
    }

    /**
     * Reads one packet starting at the buffer's current position, and the length from the header
     * tells attribute parsing where the packet ends. On an exception the buffer is left at the
     * packet start; otherwise it ends there too, or just past the packet when move is true. A
     * packet that fails attribute validation yields null, after the move.
     */
    public static RadiusPacket parse(final ByteBuffer byteBuffer, final boolean move) throws BGException
    {
        byteBuffer.mark();

        byte packetType = byteBuffer.get();
        byte packetId = byteBuffer.get();
        int length = byteBuffer.getShort();
        byte[] authenticator = new byte[16];
        byteBuffer.get(authenticator);

        Map<Integer, List<RadiusAttribute<?>>> standartAttributes = new HashMap<>();
        Map<Integer, Map<Integer, List<RadiusAttribute<?>>>> vendorAttributes = new HashMap<>();

        boolean ok = false;
        try
        {
            ok = RadiusDictionary.parseAttributes(byteBuffer, length, standartAttributes, vendorAttributes);
        }
        catch (Exception e)
        {
            // Returns to the packet start so the logged hex dump covers length bytes, header
            // included.
            byteBuffer.reset();
            log.error("Error RADIUS packet: " + Utils.bytesToHexString(Utils.byteBufferAsArray(byteBuffer, length)));
            throw new BGException(e);
        }


        // Undoes the header and attribute reads, so the move step below measures from the packet
        // start.
        byteBuffer.reset();

        // read MessageAuthenticator
        byte[] messageAuthenticator;

        // Only the first Message-Authenticator is kept, and it is not checked here.
        List<RadiusAttribute<?>> mas = standartAttributes.get(80);
        if (mas != null)
        {
            RadiusAttribute<?> ma = mas.get(0);
            messageAuthenticator = ma.getDataAsByteArray();
        }
        else
        {
            messageAuthenticator = null;
        }

        // Moving past the packet lets a caller read several packets from one buffer by calling
        // parse repeatedly.
        if (move)
        {
            byteBuffer.position(byteBuffer.position() + length);
        }

        // validate attribute header & data
        if (!ok)
            return null;

        // A parsed packet has no request authenticator; the received one goes into authenticator,
        // which createResponse later hands to the reply as its request authenticator.
        return new RadiusPacket(packetType, packetId, null, authenticator, messageAuthenticator, standartAttributes,
                vendorAttributes, new HashMap<>(8));
    }

    /**
     * Builds the default reply: Access-Request gives Access-Reject, Accounting-Request gives
     * Accounting-Response and Password-Request gives Password-Reject; any other code throws
     * IllegalArgumentException. The reply keeps the identifier and takes this packet's
     * authenticator as the request authenticator that write needs to sign it.
     */
    public RadiusPacket createResponse()
    {
        byte packetType;

        switch (code)
        {
            case ACCESS_REQUEST:
            {
                packetType = ACCESS_REJECT;
                break;
            }
            case ACCOUNTING_REQUEST:
            {
                packetType = ACCOUNTING_RESPONSE;
                break;
            }
            case PASSWORD_REQUEST:
            {
                packetType = PASSWORD_REJECT;
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Request code=" + code);
            }
        }

        Map<Integer, List<RadiusAttribute<?>>> standartAttributes = new HashMap<>();
        Map<Integer, Map<Integer, List<RadiusAttribute<?>>>> vendorAttributes = new HashMap<>();

        RadiusPacket response = new RadiusPacket(packetType, identifier, authenticator, null, messageAuthenticator,
                standartAttributes, vendorAttributes, new HashMap<>(8));

        // Acct-Status-Type
        response.requestAcctStatusType = getIntAttribute(-1, 40, -1);

        // state
        RadiusAttribute<?> state = getAttribute(-1, 24);
        // State here, and Proxy-State below, go into the reply as clones of the request's
        // attributes.
        if (state != null)
        {
            response.setAttribute(state.clone());
        }

        // proxy-state
        RadiusAttribute<?> proxy = getAttribute(-1, 33);
        if (proxy != null)
        {
            response.setAttribute(proxy.clone());
        }

        // "Message-Authenticator"
        RadiusAttribute<?> messageAuthenticator = getAttribute(-1, 80);
        // A 16-byte zero placeholder is added whenever the request had a Message-Authenticator, so
        // that write finds a type 80 attribute and fills in the HMAC.
        if (messageAuthenticator != null)
        {
            // create empty
            response.setAttribute(new RadiusAttribute<>(-1, 80, 0, ByteBuffer.wrap(new byte[16])));
        }

        response.vendorCode = vendorCode;

        return response;
    }

    /**
     * Typed key for the option map; only the name is stored, so two options with the same name
     * address the same entry whatever their type parameters.
     */
    public static class RadiusPacketOption<T>
    {
        final String name;

        public RadiusPacketOption(String name)
        {
            if (name == null)
                throw new IllegalArgumentException();

            this.name = name;
        }

        @Override
        public int hashCode()
        {
            return name != null ? name.hashCode() : super.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            // Also equal to a plain String with the same name, matching how values are keyed by
            // name in the option map.
            if (o instanceof RadiusPacketOption)
            {
                return name.equals(((RadiusPacketOption<?>) o).name);
            }
            if (o instanceof String)
            {
                return name.equals(o);
            }
            return false;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    @SuppressWarnings("unchecked")
    public <O> O getOption(final RadiusPacketOption<O> option)
    {
        return (O) optionMap.get(option.name);
    }

    @SuppressWarnings("unchecked")
    public <O> O getOption(final RadiusPacketOption<O> option, final O value)
    {
        final O result = (O) optionMap.get(option.name);
        if (result != null)
            return result;

        return value;
    }

    /**
     * Stores under the name, so it also replaces a value set through the deprecated String setter
     * with that name.
     */
    public <O> void setOption(final RadiusPacketOption<O> option, final O value)
    {
        optionMap.put(option.name, value);
    }

    /**
     * Keyed by option name; the public constructor and parse create it, while the protected
     * constructor stores whatever map it receives.
     */
    private final Map<String, Object> optionMap;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(50);

        sb.append("Packet type: ").append(getPacketTypeString()).append("\n");
        sb.append("Identifier: ").append(Utils.unsignedByteToInt(identifier)).append("\n");
        sb.append("Authenticator: ").append("{").append(Utils.bytesToString(authenticator)).append("}\n");
        sb.append("Attributes:\n");

        toString(standartAttributes.entrySet(), sb);
        for (Map<Integer, List<RadiusAttribute<?>>> map : vendorAttributes.values())
        {
            toString(map.entrySet(), sb);
        }

        switch (code)
        {
            case ACCESS_ACCEPT:
            case ACCESS_REJECT:
            {
                sb.append("\nProcess time auth: ");
                sb.append(System.currentTimeMillis() - createTime);
                sb.append("\n");
                break;
            }
            case ACCOUNTING_RESPONSE:
            {
                if (requestAcctStatusType != -1)
                {
                    final int statusType = requestAcctStatusType;
                    final long processTime = System.currentTimeMillis() - createTime;

                    // If the status type is not 1, 2 or 3, only the number is appended, with no
                    // label.
                    switch (statusType)
                    {
                        case ACCOUNTING_STATUS_START:
                        {
                            sb.append("\nProcess time start: ");
                            break;
                        }
                        case ACCOUNTING_STATUS_STOP:
                        {
                            sb.append("\nProcess time stop: ");
                            break;
                        }
                        case ACCOUNTING_STATUS_UPDATE:
                        {
                            sb.append("\nProcess time update: ");
                            break;
                        }
                    }
                    sb.append(processTime);
                    sb.append("\n");
                }
            }
        }

        if (optionMap != null && optionMap.size() > 0)
        {
            // size() > 0 guarantees at least one trailing ", " for the later setLength to drop.
            sb.append("Common options: {");

            for (Map.Entry<String, Object> e : optionMap.entrySet())
            {
                final Object value = e.getValue();

                sb.append(e.getKey());
                if (value instanceof byte[])
                {
                    sb.append("={").append(Utils.bytesToString((byte[]) value, false, null)).append('}');
                }
                else if (value instanceof ByteBuffer)
                {
                    // mark and reset leave the stored buffer's position where it was, so printing
                    // does not consume its bytes.
                    final ByteBuffer bb = (ByteBuffer) value;
                    bb.mark();

                    final byte[] result = new byte[bb.remaining()];
                    bb.get(result);

                    bb.reset();

                    sb.append("={").append(Utils.bytesToString(result, false, null)).append('}');
                }
                else
                {
                    sb.append('=').append(value);
                }
                sb.append(", ");
            }

            // drop trailing ", "
            sb.setLength(sb.length() - 2);

            sb.append('}');
        }

        if (trace != null)
        {
            sb.append("Trace:\n");
            sb.append(trace.getReport());
        }

        return sb.toString();
    }

    /**
     * Looks the name up by code; codes with no entry give null.
     */
    public String getPacketTypeString()
    {
        return CODE_STRING[code];
    }

    /**
     * Replaces this packet's code, vendorCode, options and attributes with those of the given
     * packet; identifier and authenticators stay as they are.
     */
    public void fromPacket(final RadiusPacket lastResponsePacket)
    {
        this.code = lastResponsePacket.code;
        this.vendorCode = lastResponsePacket.vendorCode;
        this.optionMap.clear();
        this.optionMap.putAll(lastResponsePacket.optionMap);
        this.standartAttributes.clear();
        this.standartAttributes.putAll(lastResponsePacket.standartAttributes);
        this.vendorAttributes.clear();
        this.vendorAttributes.putAll(lastResponsePacket.vendorAttributes);
    }

    /**
     * Created on the first call and reused after that; toString appends its report only once it
     * exists.
     */
    public Trace getTrace()
    {
        if (trace == null)
        {
            trace = new TraceImpl();
        }
        return trace;
    }

    @Deprecated
    public Object getOption(String option)
    {
        return optionMap.get(option);
    }

    @Deprecated
    public void setOption(String option, Object value)
    {
        optionMap.put(option, value);
    }

    /**
     * The copy refers to the same authenticator arrays and gets its own option map with the same
     * entries. It takes its attributes through addAttributes, gets a new createTime and carries
     * over neither requestAcctStatusType nor trace.
     */
    @Override
    public RadiusPacket clone()
    {
        RadiusPacket result = new RadiusPacket(code, identifier, requestAuthenticator, authenticator,
                messageAuthenticator, new HashMap<>(), new HashMap<>(), new HashMap<>(optionMap));
        result.vendorCode = vendorCode;
        result.addAttributes(this);
        return result;
    }

    public byte[] getAuthenticator()
    {
        return authenticator;
    }

    /**
     * Options from the request overwrite entries with the same name; a null request is ignored.
     */
    public void addOptions(final RadiusPacket request)
    {
        if (request != null && request.optionMap != null)
        {
            optionMap.putAll(request.optionMap);
        }
    }
}
