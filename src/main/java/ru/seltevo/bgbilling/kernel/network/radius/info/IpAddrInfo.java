/*
 * Reuses IntegerInfo's integer encoding under another value-type code. It renders the value as
 * address text through IPUtils.convertIpToString instead of a plain number.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.bgbilling.kernel.network.tlv.Tlv;

public class IpAddrInfo extends IntegerInfo
{

	public IpAddrInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> child)
	{
		super(vendor, code, name, 10, attr, child);
	}

    @Override
    public String valueToString(Tlv<?, Integer> attribute)
    {
        return IPUtils.convertIpToString( (attribute.getValue()));        
    }    
}
