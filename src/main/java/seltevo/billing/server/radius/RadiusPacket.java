/*
 * Holds only deprecated constants: kinds of attribute value, RADIUS packet type codes and
 * authentication type codes, with no state or behaviour.
 */
package seltevo.billing.server.radius;

/** Radius packet*/
@Deprecated
public final class RadiusPacket {

    /**
     * These value kinds are numbered differently from the dictionary types, where 0 is string, 1
     * integer and 2 ipaddr, so a number from one scheme cannot stand in for the other.
     */
    @Deprecated
    public static final int ATTRIBUTE_BYTES = 0;
    @Deprecated
    public static final int ATTRIBUTE_STRING = 1;
    @Deprecated
    public static final int ATTRIBUTE_IPADDR = 2;
    /* radius packet codes */
    @Deprecated
    public static final byte AUTHENTICATION_REQUEST = 1;
    @Deprecated
    public static final byte AUTHENTICATION_ACCEPT = 2;
    @Deprecated
    public static final byte AUTHENTICATION_REJECT = 3;
    @Deprecated
    public static final byte ACCOUNTING_REQUEST = 4;
    @Deprecated
    public static final byte ACCOUNTING_RESPONSE = 5;
    @Deprecated
    public static final byte ACCOUNTING_STATUS = 6;
    @Deprecated
    public static final byte PASSWORD_REQUEST = 7;
    @Deprecated
    public static final byte PASSWORD_ACCEPT = 8;
    @Deprecated
    public static final byte PASSWORD_REJECT = 9;
    @Deprecated
    public static final byte ACCOUNTING_MESSAGE = 10;
    @Deprecated
    public static final byte ACCESS_CHALLENGE = 11;
    @Deprecated
    public static final byte STATUS_SERVER = 12;
    @Deprecated
    public static final byte STATUS_CLIENT = 13;
    /**
     * Disconnect and CoA codes start at 40 rather than after 13, so the packet codes are not one
     * contiguous range.
     */
    @Deprecated
    public static final byte DISCONNECT_REQUEST = 40;
    @Deprecated
    public static final byte DISCONNECT_ACK = 41;
    @Deprecated
    public static final byte DISCONNECT_NAK = 42;
    @Deprecated
    public static final byte CoA_REQUEST = 43;
    @Deprecated
    public static final byte CoA_ACK = 44;
    @Deprecated
    public static final byte CoA_NAK = 45;


    /* authenticaton type code*/
    @Deprecated
    public static final int AUTH_PAP = 0;
    @Deprecated
    public static final int AUTH_CHAP = 1;

}
