/*
 * Formats phone lists into one display string. Each source, contract phone parameters or entity
 * phone attributes, is first turned into phone/comment pairs, and each phone is shaped by the
 * first matching mask from a comma-separated list. prefixMap groups masks by the length of their
 * phoneUnformatted form, and phoneToFormat picks a mask and merges it with the digits.
 */
package ru.seltevo.bgbilling.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamItem;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamValue;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;

public class PhoneUtils {

	public static final String getPhones(final PhoneParamValue value, final String formats)
	{
		// A null or empty value gives an empty string, not null.
		if(value == null || value.size() == 0)
			return "";
		int countPhone = value.size();
		List<KeyValue> list = new ArrayList<KeyValue>(countPhone);
		for(int i = 0; i < countPhone; i++) 
		{
			PhoneParamItem item = value.getPhoneItem(i);
			list.add(new KeyValue(item.getPhone(), item.getComment()));
		}
		
		return getPhones(list, formats);
	}
	
	public static final String getPhones(final EntityAttrPhone value, final String formats)
	{
		if(value.getContactList() == null || value.getContactList().size() == 0)
			return "";
		int countPhone = value.getContactList().size();
		List<KeyValue> list = new ArrayList<KeyValue>(countPhone);
		for(int i = 0; i < countPhone; i++) 
		{
			EntityAttrPhone.PhoneContact item = value.getContactList().get(i);
			list.add(new KeyValue(item.getPhone(), item.getComment()));
		}
		
		return getPhones(list, formats);
	}
	
	/**
	 * Each entry becomes phone[comment] followed by "; ", and the last separator is cut off. With
	 * no formats, ("123","home") and ("456",null) give "123[home]; 456". The formats string is
	 * parsed again for each phone.
	 */
	private static final String getPhones(final Collection<KeyValue> collection, final String formats) 
	{
		StringBuilder result = new StringBuilder(64);
		
		for(KeyValue e : collection)
		{
			result.append( phoneToFormat( formats, e.getKey().trim() ) );
			if(Utils.notBlankString( e.getValue() ))
			{
				result.append('[').append(e.getValue()).append(']');
			}
			result.append("; ");
		}
		if(result.length() > 0)
			result.setLength(result.length()-2);

		return result.toString();
	}

	public static String phoneToFormat(final String formats, final String value)
	{
		if( Utils.isEmptyString(formats) )
			return value;
		return phoneToFormat(prefixMap(formats), value);
	}
	
	public static Map<Integer,List<String>> prefixMap(final String formats)
	{
		// Returns null for empty formats, and the map overload treats null as "no masks".
		if(Utils.isEmptyString(formats))
		{
			return null;
		}
		
		String[] prefixsArray = formats.split(",");
		
		Map<Integer,List<String>> prefixs = new HashMap<Integer,List<String>>();
		
		for(int i = 0; i < prefixsArray.length; i++)
		{
			int countDigits = EntityAttrPhone.phoneUnformatted( prefixsArray[i] ).length();
			List<String> list = prefixs.get( countDigits );
			if(list == null)
			{
				list = new ArrayList<String>();
				prefixs.put( countDigits, list );
			}
			list.add( prefixsArray[i] );
		}
		
		return prefixs;
	}
	
	public static String phoneToFormat(final Map<Integer,List<String>> prefixs, String value)
	{
		if(prefixs == null || prefixs.size() == 0)
			return value;
		
		String prefix = "";
		
		// Keys are tried from the value's full length down to 0, so masks with longer unformatted
		// forms, up to the value's length, are tried first. Within one key, the first mask in
		// input order whose unformatted form is a prefix of the value's unformatted form wins.
		for(int i = value.length(); i >= 0; i--)
		{	
			List<String> prefixsList = prefixs.get( i );
			if(prefixsList != null)
			{
				String valueOnlyDigits = EntityAttrPhone.phoneUnformatted( value );
				for(String pref : prefixsList)
				{
					String prefixOnlyDigits = EntityAttrPhone.phoneUnformatted( pref );
					if(prefixOnlyDigits.length() <= valueOnlyDigits.length())
					{
						if(valueOnlyDigits.startsWith( prefixOnlyDigits ))
						{
							prefix = pref;
							break;
						}
					}
				}
				if(!Utils.isBlankString(prefix))
					break;
			}
		}
		
		if(Utils.isBlankString(prefix))
		{
			return value;
		}
		
		// When the value is longer than the chosen mask, it is cut to the mask's length before the
		// merge.
		if(value.length() > prefix.length())
			value = value.substring( 0, prefix.length() );
		
		int posValue = 0; 
		int posResult = 0; 
		
		StringBuilder resValue = new StringBuilder();
			
		// A digit or 'X' in the mask takes the next character of the value, and any other mask
		// character is copied as it is. With mask "+7(XXX)" and value "7912345": '+' is copied,
		// '7' takes '7', '(' is copied, the three X take "912", and ')' is copied. The remaining
		// "345" is then appended, giving "+7(912)345".
		while(posResult<prefix.length() && posValue<value.length())
		{
			if(Character.isDigit( prefix.charAt( posResult ) ) || prefix.charAt( posResult ) == 'X') 
			{
				resValue.append( value.charAt( posValue ) );
				posValue++; posResult++;
			} 
			else
			{
				resValue.append( prefix.charAt( posResult ) );
				posResult++;
			}
		}
		if(posValue<value.length())
			resValue.append( value.substring( posValue ) );
			
		return resValue.toString();
	}
}
