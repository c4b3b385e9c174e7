package seltevo.billing.server.radius;

/** Contains vendors code constants
 *
 * */
public class Vendors {
    /* standart vendor code */
    public static final int STANDART_VENDOR = -1;
    /* billing system vendor */
    public static final int BILLING_SYSTEM_VENDOR = -1;

    public static final int QUINTUM = 6618;
    public static final int CISCO = 9;
    public static final int MICROSOFT = 311;
    public static final int MPD = 12341;
}
