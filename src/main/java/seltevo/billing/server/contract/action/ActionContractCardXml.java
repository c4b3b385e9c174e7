/*
 * Adds no members, so it runs ActionContractCard's behaviour under another class name.
 */
package seltevo.billing.server.contract.action;

public class ActionContractCardXml extends ActionContractCard {

}
