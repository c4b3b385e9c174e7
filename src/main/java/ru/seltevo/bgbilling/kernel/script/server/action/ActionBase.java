/*
 * Empty subclass that lets this package's actions extend the shared server action base class of
 * the same simple name.
 */
package ru.seltevo.bgbilling.kernel.script.server.action;

public abstract class ActionBase
    extends seltevo.billing.server.ActionBase
{
}
