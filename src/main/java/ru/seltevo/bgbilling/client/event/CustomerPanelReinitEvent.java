/*
 * Carries only a contract id, passed unchanged to the base event.
 */
package ru.seltevo.bgbilling.client.event;

public class CustomerPanelReinitEvent extends BaseClientEvent
{
    public CustomerPanelReinitEvent( int actialContractId ) {
        super( actialContractId );
    }
}
