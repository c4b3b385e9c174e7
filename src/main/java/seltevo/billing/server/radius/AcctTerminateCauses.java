/*
 * Gives names to the numeric values of the RADIUS Acct-Terminate-Cause attribute, running from 1
 * (User_Request) to 18 (Host_Request), so accounting code can compare a termination reason by name
 * rather than by number.
 */
package seltevo.billing.server.radius;

public class AcctTerminateCauses {
    public static int User_Request = 1;
    public static int Lost_Carrier = 2;
    public static int Lost_Service = 3;
    public static int Idle_Timeout = 4;
    public static int Session_Timeout = 5;
    public static int Admin_Reset = 6;
    public static int Admin_Reboot = 7;
    public static int Port_Error = 8;
    public static int NAS_Error = 9;
    public static int NAS_Request = 10;
    public static int NAS_Reboot = 11;
    public static int Port_Unneeded = 12;
    public static int Port_Preempted = 13;
    public static int Port_Suspended = 14;
    public static int Service_Unavailable = 15;
    public static int Callback = 16;
    public static int User_Error = 17;
    public static int Host_Request = 18;
}
