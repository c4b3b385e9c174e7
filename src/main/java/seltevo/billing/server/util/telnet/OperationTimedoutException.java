/*
 * Deprecated subclass that adds nothing to the timeout exception in the old package.
 */
package seltevo.billing.server.util.telnet;

@Deprecated
public class OperationTimedoutException extends seltevo.billing.server.util.telnet.old.OperationTimedoutException
{

}
