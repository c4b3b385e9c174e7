package ru.seltevo.bgbilling.kernel.network.radius;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.util.MacrosFormat;

public class RadiusAttributeSetFormatter extends MacrosFormat
{
	/** кэш описаний атрибутов по имени макроса */
	private final Map<String, RadiusAttributeInfo<?>> map = new HashMap<>();

	/**
	 * типовой конструктор
	 * @param pattern шаблон, используемый для формирования строк атрибутов
	 */
	public RadiusAttributeSetFormatter( String pattern )
	{
		setPattern( pattern );
	}

	/**
	 * Формирует строку атрибутов из пакета Radius обмена.<br>
	 * Если исключение, то текст исключения является ответом. 
	 * @param packet пакет Radius обмена
	 * @return строка атрибутов
	 */
	public synchronized String format( RadiusPacket packet )
	{
		try
		{
			return super.format( new StringBuffer( 30 ), packet ).toString();
		}
		catch(Exception ex)
		{
			return ex.getMessage();
		}
	}

	@Override
	protected Object invoke( String macros, Object[] args, Object[] globalArgs )
	{
		RadiusAttributeInfo<?> info = map.get( macros );
		if(info == null)
		{
			info = RadiusDictionary.findAttributeInfo( macros );
			// Unknown macro names are not cached, so each call repeats the dictionary lookup.
			if(info == null)
				return "null";
			map.put( macros, info );
		}
		// The packet is expected as the first global argument, as passed by format.
		RadiusPacket packet = (RadiusPacket)globalArgs[0]; 
		RadiusAttribute<?> ra = packet.getAttribute( info.vendor, info.type );
		if(ra != null)
			return ra.toString();
		return "null";
	}
}
