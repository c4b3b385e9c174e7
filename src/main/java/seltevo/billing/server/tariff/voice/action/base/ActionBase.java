/*
 * Abstract class that adds no members to the server-level ActionBase it extends.
 */
package seltevo.billing.server.tariff.voice.action.base;

public abstract class ActionBase extends seltevo.billing.server.ActionBase {

}
