package seltevo.billing.module.contract;

public class AddressUtil
{
	public static String ADDRESS_HOUSE_ENTRANCE_RANGE = "entranceRange";
	public static String ADDRESS_HOUSE_ENTRANCE = "entrance";
	
	/**
	 * Returns everything from the first non-digit on: "12a" gives "a", "12/3" gives "/3"; all
	 * digits, empty or null gives "".
	 */
	public static String getHouseFrac(String value)
	{
		String result = "";
		if(value != null && !value.isEmpty())
		{
			for(int i = 0; i < value.length(); i++)
			{
				if(!Character.isDigit(value.charAt(i)))
				{
					result = value.substring(i);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Leading digits only: "12a" gives "12", "a12" gives "".
	 */
	public static String getHouse(String value)
	{
		StringBuilder buf = new StringBuilder("");
		if(value != null && !value.isEmpty())
		{
			for(int i = 0; i < value.length(); i++)
			{
				char ch = value.charAt(i);
				if(Character.isDigit(ch))
					buf.append(ch);
				else
					break;
			}
		}
		return buf.toString();
	}
	
	public static String getHouse(String house, String frac)
	{
		StringBuilder houseBuf = new StringBuilder();
		if(house != null)
		{
			houseBuf.append(house.trim());
		}
		
		if(frac != null)
		{
			String fracValue = frac.trim();
			
			// A slash is added only before a fraction that starts with a digit: ("12", "3") gives
			// "12/3", ("12", "a") gives "12a".
			if(!fracValue.isEmpty() && Character.isDigit(fracValue.charAt(0)))
			{
				houseBuf.append("/");
			}
			
			houseBuf.append(fracValue);
		}
		
		return houseBuf.toString();
	}
	
	/**
	 * Конфигурация указана в следующем формате:
	 * Диапазон квартир(от и до) / кол-о на 1 подъезде / начальный номер подъезда
	 * 25-36/12/2
	 * Несколько диапазонов разделяются символом ";".
	 * first - от
	 * end - до
	 * 
	 * @param config
	 * 
	 * @param apartment
	 * @return
	 */
	public static int getEntrance(String config, int apartment)
	{
		int entrance = -1;
		
		// A null config, a missing part or a non-number throws. The result is -1 when no range
		// holds the apartment.
		String[] params = config.split(";");
		for(int i = 0; i < params.length; i++)
		{
			String[] param = params[i].split("/");

			int first = -1;
			int end = -1;
			String[] range = param[0].split("-");
			first = Integer.valueOf(range[0]);
			end = Integer.valueOf(range[1]);
			
			if(apartment >= first && apartment <= end)
			{
				int firstEntrance = Integer.valueOf(param[2]);
				int apartmentInEntrance = Integer.valueOf(param[1]);
				
				int entranceCoiunt = firstEntrance + (end - first) / apartmentInEntrance;
				
				// Walks the range in blocks of apartmentInEntrance: with "25-36/12/2" and
				// apartment 30, block 25-36 is entrance 2.
				for(int j = firstEntrance; j <= entranceCoiunt; j++)
				{
					if(apartment >= first && apartment < (first + apartmentInEntrance))
					{
						entrance = j;
						
						return entrance;
					}
					else
					{
						first = first + apartmentInEntrance;
					}
				}
			}
		}
		
		return entrance;
	}
	
	/**
	 * Конфигурация указана в следующем формате:
	 * Диапазон квартир(от и до) / кол-о на 1 этаже / начальный этаж / конечный этаж
	 * 25-36/4/2/3
	 * Несколько диапазонов разделяются символом ";".
	 * first - от
	 * end - до
	 * 
	 * @param config
	 * 
	 * @param apartment
	 * @return
	 */
	public static int getFloor(String config, int apartment)
	{
		int floor = -1;
		
		String[] params = config.split(";");
		
		int first = -1;
		int end = -1;
		
		for(int i = 0; i < params.length; i++)
		{
			String[] param = params[i].split("/");
			
			first = -1;
			end = -1;
			String[] range = param[0].split("-");
			first = Integer.valueOf(range[0]);
			end = Integer.valueOf(range[1]);
			
			//попали ли в диапазон квартир
			if(apartment >= first && apartment <= end)
			{
				//первичная обработка данных
				int firstFloor = Integer.valueOf(param[2]);
				int endFloor = Integer.valueOf(param[3]);
				int apartmentInFloor = Integer.valueOf(param[1]);
				
				//вычисляем сколько вообще помещается квартир в 1 подъезд
				int apartmentInEntrance = (endFloor - firstFloor + 1) * apartmentInFloor;
				
				//узнаем на скольких подъездах мы окажемся
				int countEntrance = (end + apartmentInEntrance - 1) / apartmentInEntrance;
				
				//ищем в каком подъезде мы находимся, что бы обнулить переменые first и end
				for(int j = 1; j <= countEntrance; j++)
				{
					//расчитываем первый номер квартиры в подъезде
					//расчитываем последний номер квартиры
					first = (j * apartmentInEntrance) - apartmentInEntrance + 1;
					end = j * apartmentInEntrance;
					
					//проверяем находится ли номер квартиры в этом подъезде
					if(apartment >= first && apartment <= end)
					{
						break;
					}
				}
				
				//ищем на каком этаже находится квартира
				for(int j = firstFloor; j <= endFloor; j++)
				{
					//вычисляем первую квартиру этажа
					if(apartment >= first && apartment < (first + apartmentInFloor))
					{
						floor = j;
						
						return floor;
					}
					else
					{
						first = first + apartmentInFloor;
					}
				}
			}
		}
		
		return floor;
	}
}
