/*
 * Stand-in (stubs/): the GET request PDU of the westhawk SNMP stack, which the stack version that
 * Maven serves (4_13) does not hold: a plain GET whose response varbinds
 * are read by the observers once the answer (or the timeout) arrives.
 */
package uk.co.westhawk.snmp.stack;

public class GetPdu
	extends Pdu
{
	public GetPdu( SnmpContextBasisFace context )
	{
		super( context );
		setMsgType( AsnObject.GET_REQ_MSG );
	}

	@Override
	protected void new_value( int n, varbind res )
	{
	}

	@Override
	protected void tell_them()
	{
		notifyObservers( null );
	}
}
