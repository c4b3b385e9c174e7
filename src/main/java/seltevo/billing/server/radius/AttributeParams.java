package seltevo.billing.server.radius;

/**
 * Описание атрибута из словаря: имя, тип значения (0 - строка, 1 - целое, 2 - IP-адрес), код
 * вендора и атрибута, признак записи значения в виде "имя=значение".
 */
public class AttributeParams
{
	private final String name;
	private final int type;
	private final int vendor;
	private final int code;
	private final boolean flag;

	/**
	 * All fields are final, so an instance describes one dictionary entry and never changes after
	 * it is built.
	 */
	public AttributeParams( String name, int type, int vendor, int code, boolean flag )
	{
		this.name = name;
		this.type = type;
		this.vendor = vendor;
		this.code = code;
		this.flag = flag;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public boolean isFlag()
	{
		return flag;
	}
}
