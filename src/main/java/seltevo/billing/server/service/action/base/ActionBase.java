/*
 * Empty abstract subclass that gives actions in this package the server-wide action base under the
 * same simple name.
 */
package seltevo.billing.server.service.action.base;

public abstract class ActionBase
    extends seltevo.billing.server.ActionBase
{
}
