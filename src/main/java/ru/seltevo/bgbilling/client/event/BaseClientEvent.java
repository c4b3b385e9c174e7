/*
 * Base event holding the contract id given at construction, readable through getContractId.
 */
package ru.seltevo.bgbilling.client.event;

public class BaseClientEvent
{
	private int contractId = -1;
	
	public BaseClientEvent( int contractId )
	{
		this.contractId = contractId;
	}
	
	public int getContractId() {
		return contractId;
	}
}
