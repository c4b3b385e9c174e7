/*
 * Identifies a cost detail record by contract, cost type and service. Equality and hash use
 * exactly these three fields, so a TariffDetailValue can serve as its own map key.
 */
package seltevo.billing.server.tariff.detail;

public class TariffDetailKey {
	
	public final int cid;
	public final int typeId;
	public final int serviceId;
	
	public TariffDetailKey(final int cid, final int typeId, final int serviceId) {
		this.cid = cid;
		this.typeId = typeId;
		this.serviceId = serviceId;
	}
	
	@Override
	public final int hashCode() {
		// Example: cid 1, type 2, service 3 gives 31*(31*32+2)+3 = 30817.
		return 31*(31*(31+cid)+typeId)+serviceId;
	}
	
	@Override
	public final boolean equals(final Object obj) {
		if( this == obj )
			return true;
		final TariffDetailKey other = (TariffDetailKey)obj;
		return cid == other.cid && typeId == other.typeId && serviceId == other.serviceId;
	}
}
