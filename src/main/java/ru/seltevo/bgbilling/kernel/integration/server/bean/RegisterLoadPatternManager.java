/*
 * Builds RegisterLoadPattern objects from server setup keys under register.pattern., one for each
 * sub-key that setup.subKeyed returns, in the order a LinkedHashMap keeps. Each public method
 * rereads the setup and rebuilds the whole map, so changes to the setup show at once and nothing
 * is cached. As a result, one malformed pattern makes every lookup throw, including lookups for
 * other register types.
 */
package ru.seltevo.bgbilling.kernel.integration.server.bean;

import seltevo.billing.server.contract.bean.find.SearchContracts;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

/**
 * Шаблоны загрузки реестров из конфигурации сервера, по ключу шаблона:
 * <pre>
 * register.pattern.&lt;ключ&gt;.title=Сбербанк
 * register.pattern.&lt;ключ&gt;.file_type=txt (или dbf)
 * register.pattern.&lt;ключ&gt;.register_type=0 (0 - платежи, 1 - расходы)
 * register.pattern.&lt;ключ&gt;.balance_types=1 (типы платежей/расходов через запятую, по сумме на каждый)
 * register.pattern.&lt;ключ&gt;.pattern=^(\d+);([\d.]+);(.*)$ (для txt: группы - позиции полей)
 * register.pattern.&lt;ключ&gt;.encoding, .summa_pos, .summa_replace, .id_pos, .comment_pos,
 *   .comment_delimiter, .date_pos, .date_format, .handler, .zero_encoding, .extra.&lt;позиция&gt;=имя
 * register.pattern.&lt;ключ&gt;.search.1.type=id, .search.1.pos=1 (поиск договора), .search.mode=and|or
 * </pre>
 */
public class RegisterLoadPatternManager
{
	private static final String PREFIX = "register.pattern.";

	private final Setup setup;

	public RegisterLoadPatternManager( Setup setup )
	{
		this.setup = setup;
	}

	/**
	 * @throws BGMessageException если шаблон задан с ошибкой
	 */
	public Map<String, RegisterLoadPattern> getLoadPatternMap()
		throws BGMessageException
	{
		Map<String, RegisterLoadPattern> result = new LinkedHashMap<>();
		// A key such as register.pattern.sber.title yields the entry sber with title among its
		// parameters.
		for( Map.Entry<String, ParameterMap> e : setup.subKeyed( PREFIX ).entrySet() )
		{
			result.put( e.getKey(), newPattern( e.getKey(), e.getValue() ) );
		}
		return result;
	}

	public List<RegisterLoadPattern> getLoadPatterns( int registerType )
		throws BGMessageException
	{
		List<RegisterLoadPattern> result = new ArrayList<>();
		// Filters the full rebuilt map, so patterns keep the setup order.
		for( RegisterLoadPattern pattern : getLoadPatternMap().values() )
		{
			if( pattern.getRegisterType() == registerType )
			{
				result.add( pattern );
			}
		}
		return result;
	}

	/**
	 * @param key ключ шаблона; часть после двоеточия (как в списке шаблонов: "ключ:enc") не учитывается
	 * @return шаблон или null, если шаблона с таким ключом и типом реестра нет
	 */
	public RegisterLoadPattern getLoadPatternByKey( String key, int registerType )
		throws BGMessageException
	{
		if( key == null )
		{
			return null;
		}
		int pos = key.indexOf( ':' );
		// Example: "sber:enc" looks up "sber", and "sber" is used as it stands.
		RegisterLoadPattern pattern = getLoadPatternMap().get( pos >= 0 ? key.substring( 0, pos ) : key );
		// A pattern of another register type gives null, the same as an unknown key.
		return pattern != null && pattern.getRegisterType() == registerType ? pattern : null;
	}

	private RegisterLoadPattern newPattern( String key, ParameterMap params )
		throws BGMessageException
	{
		// The key doubles as the title when none is set, and the same value is stored as the
		// pattern title.
		String title = params.get( "title", key );
		// Any file_type other than dbf, in any case and including misspellings, falls back to txt.
		int fileType = "dbf".equalsIgnoreCase( params.get( "file_type", "txt" ) ) ? RegisterLoadPattern.TYPE_DBF : RegisterLoadPattern.TYPE_TXT;
		// Splits on commas and drops the spaces around them: "1, 2 ,3" gives ["1","2","3"], and
		// with no setting the array is ["0"].
		String[] balanceTypes = params.get( "balance_types", "0" ).split( "\\s*,\\s*" );
		// register_type defaults to 0, the payment type in the class comment.
		RegisterLoadPattern pattern = new RegisterLoadPattern( key, title, fileType, balanceTypes, params.getInt( "register_type", 0 ) );
		pattern.setPatternTitle( title );
		try
		{
			String regexp = params.get( "pattern", null );
			if( regexp != null )
			{
				pattern.setPattern( Pattern.compile( regexp ) );
			}
			String encoding = params.get( "encoding", null );
			if( encoding != null )
			{
				pattern.setEncoding( encoding );
			}
			String dateFormat = params.get( "date_format", null );
			if( dateFormat != null )
			{
				pattern.setDateFormat( new SimpleDateFormat( dateFormat ) );
			}
		}
		catch( UnsupportedEncodingException | IllegalArgumentException e )
		{
			throw new BGMessageException( "Шаблон реестра " + key + ": " + e.getMessage() );
		}
		// With summa_pos unset, splitting "" yields one empty string rather than an empty array.
		// comment_pos below is checked for blank first and gives an empty array instead.
		pattern.setSummaPos( params.get( "summa_pos", "" ).split( "\\s*,\\s*" ) );
		pattern.setSummaReplace( params.get( "summa_replace", null ) );
		pattern.setIdPos( params.getInt( "id_pos", 0 ) );
		String comments = params.get( "comment_pos", "" );
		pattern.setCommentPositions( Utils.isBlankString( comments ) ? new String[0] : comments.split( "\\s*,\\s*" ) );
		pattern.setCommentDelimiter( params.get( "comment_delimiter", " " ) );
		pattern.setDatePos( params.getInt( "date_pos", 0 ) );
		pattern.setHandlerClassName( params.get( "handler", null ) );
		// zero_encoding defaults to true when absent.
		pattern.setZeroEncoding( params.getBoolean( "zero_encoding", true ) );
		Map<Integer, String> extra = new HashMap<>();
		for( Map.Entry<String, String> e : params.sub( "extra." ).entrySet() )
		{
			// Keys under extra. are positions, for example extra.5=inn maps 5 to inn.
			extra.put( Utils.parseInt( e.getKey() ), e.getValue() );
		}
		pattern.setExtraParametersMap( extra );
		// The search. subtree (numbered type and pos entries plus mode) is handed to
		// SearchContracts as a plain map.
		pattern.setSearchContracts( new SearchContracts( params.sub( "search." ).getMap() ) );
		return pattern;
	}
}
