/*
 * Base for server tables that holds the user id, paging settings, column array and metadata
 * attributes, and builds row cells. toValueList turns any object into cells by reflection,
 * matching its no-argument get/is methods to column names. The getId, getPeriod, getComment,
 * getDate, getDateTime, getDecimal and getUserName helpers each build one cell with a fixed or
 * given name. toTableDto derives the key and title from the subclass's simple class name.
 * Subclasses must assign columns before getColumns or toValueList is called.
 */
package ru.seltevo.bgbilling.kernel.table.server.bean;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowValue;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * Информирование
 */
public abstract class BGTableInfoBase implements BGTableInfo
{
	/**
	 * Идентификатор пользователя, который открыл информирование
	 */
	protected int usetId = 0;

	/**
	 * Настройки пейджинга таблицы
	 */
	protected Page page = null;

	/**
	 * Колонки информаирования
	 */
	protected BGUTableColumn[] columns;

	/**
	 * Метаданные информатирования
	 */
	protected List<KeyValue> attributes = new ArrayList<>();

	@Override
	public void setUserId(int userId)
	{
		this.usetId = userId;
	}

	/**
	 * Колонки информирования
	 */
	@Override
	public List<BGUTableColumn> getColumns()
			throws Exception
	{
		// Arrays.asList gives a fixed-size view backed by the array, so add or remove on the
		// result throws and element writes show through.
		return Arrays.asList( columns );
	}

	/**
	 * Настройки пейджинга таблицы
	 */
	@Override
	public Page getPage()
	{
		return page;
	}

	@Override
	public List<KeyValue> getAttributes()
	{
		// Returns the live list rather than a copy, so callers see and can change the table's
		// metadata.
		return attributes;
	}

	/**
	 * Добавление метаданных информирования
	 *
	 * @param key
	 *            - имя метаданных
	 * @param title
	 *            - значение метаданных
	 * @return таблица с метаданными
	 */
	protected BGTableInfoBase addAttribute(String key, String title)
	{
		this.attributes.add( new KeyValue( key, title ) );
		// Returning this allows chaining, e.g. addAttribute("a", "x").addAttribute("b", "y").
		return this;
	}

	protected void addAttributes(String attributes[][])
	{
		if( attributes == null )
			return;

		for( int index = 0; index < attributes.length; index++ )
		{
			String[] attribute = attributes[index];
			// Rows with fewer than two entries are skipped and entries after the second are
			// ignored, so {{"k","v","extra"},{"solo"}} adds only k=v.
			if( attribute.length > 1 )
				addAttribute( attribute[0], attribute[1] );
		}
	}

	/**
	 * Преобразование объекта в список значений строки по его геттерам, совпадающим с колонками
	 */
	protected List<BGUTableRowValue> toValueList(Object object)
			throws Exception
	{
		List<BGUTableRowValue> tableRowValues = new ArrayList<>();

		List<BGUTableColumn> columns = getColumns();

		// getMethods returns public methods including inherited ones such as getClass, so a column
		// named "class" would match it; cells come out in reflection order, not column order.
		for( Method method : object.getClass().getMethods() )
		{
			if( method.getParameterCount() != 0 )
				continue;

			String name;
			// Examples: getStartDate gives "startDate" and isActive gives "active"; any other
			// method name is skipped.
			if( method.getName().startsWith( "get" ) )
				name = StringUtils.uncapitalize( method.getName().substring( 3 ) );
			else if( method.getName().startsWith( "is" ) )
				name = StringUtils.uncapitalize( method.getName().substring( 2 ) );
			else
				name = null;
			if( name != null )
			{
				// Only getters whose derived name equals a column name produce a cell, and the
				// first matching column supplies the renderer.
				BGUTableColumn column = columns.stream()
						.filter( c -> c.getName().equals( name ) )
						.findFirst()
						.orElse( null );
				if( column == null )
					continue;
				// A getter that throws adds no cell, and the remaining getters are still
				// processed.
				try
				{
					Object result = method.invoke( object );
					BGUTableRowValue tableRowValue = new BGUTableRowValue();
					tableRowValue.setName( name );
					// Date and LocalDateTime values use dd.MM.yyyy HH:mm:ss only for DATE_TIME
					// columns; any other renderer, including DATE, gets their toString text.
					if( result instanceof Date value )
					{
						String sValue = switch( column.getTableCellRenderer() )
						{
							case DATE_TIME -> TimeUtils.format( value, "dd.MM.yyyy HH:mm:ss" );
							default -> String.valueOf( value );
						};

						tableRowValue.setValue( sValue );
					}
					else if( result instanceof LocalDateTime value )
					{
						String sValue = switch( column.getTableCellRenderer() )
						{
							case DATE_TIME -> TimeUtils.format( value, "dd.MM.yyyy HH:mm:ss" );
							default -> String.valueOf( value );
						};

						tableRowValue.setValue( sValue );
					}
					else
					{
						// Every other type goes through String.valueOf, so a null result becomes
						// the text "null".
						tableRowValue.setValue( String.valueOf( result ) );
					}

					tableRowValues.add( tableRowValue );
				}
				catch( Exception ex )
				{
				}
			}
		}

		return tableRowValues;
	}

	/**
	 * Позиция в информировании с именем пользователя
	 *
	 * @param directory
	 *            - Кеш пользователей
	 */
	protected BGUTableRowValue getUserName(Directory<UserInfo> directory, int userId)
			throws Exception
	{
		UserInfo info = directory.get( userId );
		BGUTableRowValue cellValue = new BGUTableRowValue();
		cellValue.setName( "userName" );
		// A user missing from the directory gets a placeholder with the id, e.g. id 42 gives "???
		// [ID=42]".
		cellValue.setValue( info != null ? info.getName() : ("??? [ID=" + userId + "]") );
		return cellValue;
	}

	/**
	 * Позиция в информирование с идентификатором
	 *
	 * @param id
	 *            - Идентификатор
	 */
	protected BGUTableRowValue getId(int id)
	{
		return new BGUTableRowValue( "id", String.valueOf( id ) );
	}

	/**
	 * Позиция в информирование с периодом
	 */
	protected BGUTableRowValue getPeriod(Period period)
	{
		// The text comes from Period.toString, and period must not be null.
		return new BGUTableRowValue( "period", period.toString() );
	}

	/**
	 * Позиция в таблице для комментария
	 */
	protected BGUTableRowValue getComment(String comment)
	{
		BGUTableRowValue tableCellValue = new BGUTableRowValue();
		tableCellValue.setName( "comment" );
		tableCellValue.setValue( comment );
		return tableCellValue;
	}

	/**
	 * Позиция в таблице для даты со временем
	 */
	protected BGUTableRowValue getDateTime(String name, Date value)
	{
		// Uses the full date-time pattern; getDate below uses the date-only dd.MM.yyyy pattern.
		return getDateTime( name, value, "dd.MM.yyyy HH:mm:ss" );
	}

	/**
	 * Позиция в таблице для даты
	 */
	protected BGUTableRowValue getDate(String name, Date value)
	{
		return getDateTime( name, value, "dd.MM.yyyy" );
	}

	/**
	 * Позиция в таблице для суммы
	 */
	protected BGUTableRowValue getDecimal(String name, BigDecimal value)
	{
		BGUTableRowValue tableCellValue = new BGUTableRowValue();
		tableCellValue.setName( name );
		// value must not be null; toString keeps the scale, so 10.50 stays "10.50", and values
		// such as 1E+3 keep exponent notation.
		tableCellValue.setValue( value.toString() );
		return tableCellValue;
	}

	/**
	 * Позиция в таблице для даты со временем с указанным форматом
	 */
	protected BGUTableRowValue getDateTime(String name, Date value, String dateFormat)
	{
		BGUTableRowValue tableCellValue = new BGUTableRowValue();
		tableCellValue.setName( name );
		tableCellValue.setValue( TimeUtils.format( value, dateFormat ) );
		return tableCellValue;
	}

	/**
	 * Преобразование в DTO для хранения в DTO списка информирований
	 */
	@Override
	public TableDto toTableDto()
	{
		String tableClassName = getClass().getSimpleName();
		// Drops the first five characters of the simple class name, so TableUserLogins gives key
		// and title "userLogins"; a name shorter than five characters throws
		// StringIndexOutOfBoundsException.
		String tableName = tableClassName.substring( 5 );
		String title = StringUtils.uncapitalize( tableName );

		TableDto tableDto = new TableDto();
		tableDto.setKey( title );
		// The title equals the key; a different title requires overriding this method.
		tableDto.setTitle( title );

		return tableDto;
	}

	/**
	 * @return контекст для работы с системой
	 */
	protected ServerContext getContext()
	{
		return (ServerContext)ServerContext.get();
	}
}
