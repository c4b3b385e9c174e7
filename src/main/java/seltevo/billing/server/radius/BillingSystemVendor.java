/*
 * Numbers of two vendor-specific attributes, balance mode and session count.
 */
package seltevo.billing.server.radius;

public class BillingSystemVendor {
    // BGBilling enterprise
    public static final int BG_BALANCE_MODE = 1;
    public static final int BG_SESSION_COUNT = 2;
}
