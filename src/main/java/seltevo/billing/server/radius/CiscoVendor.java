package seltevo.billing.server.radius;

/**
 * Некоторые атрибуты, характерные Cisco
 */
public class CiscoVendor {
    /**
     * Attribute type numbers within the vendor-specific space this class names.
     */
    public static final int Cisco_AVPair = 1;
    public static final int Cisco_NAS_Port = 2;
}
