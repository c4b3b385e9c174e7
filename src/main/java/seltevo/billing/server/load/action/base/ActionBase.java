/*
 * Abstract action base for the load package; it adds nothing to seltevo.billing.server.ActionBase.
 */
package seltevo.billing.server.load.action.base;

public abstract class ActionBase
    extends seltevo.billing.server.ActionBase
{
}
