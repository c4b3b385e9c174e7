package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Класс для проверки номеров телефонов на принадлежность к числу отслеживаемых
 * категорий.<p>
 *
 * Пользоваться классом нужно в два эатапа: 1) получить набор
 * номеров, зарезервированых для отслеживаемых категорий на определеннуюю дату,
 * 2) проверять вхождение номеров в эту категорию уже в памяти (переданные отслеживаемые
 * категории - список ид. через запятую, передаются в SQL-запрос как параметры).<p>
 */
public class NumberResourceAuditor
{
    /**
     * Набор номеров, зарезервированых для отслеживаемых категорий на определеннуюю дату.
     */
    private Set<Long> resourceSet = new HashSet<Long>();

    /**
     * Конструктор.
     * @param con соединение к БД
     * @param mid ид. модуля Администратора
     * @param dt дата, на которую проверяется вхождение номера в числло отслеживаемых
     * @param categories список отслеживаемых категорий (ид. через запятую), передается в SQL-запрос как параметры
     */
    public NumberResourceAuditor( Connection con, int mid, Date dt, String categories )
    {
        // The number table is per module, so nothing is loaded when it does not exist or no
        // categories are given, and then every lookup is false.
        String tableName = "number_resource_"+mid;
        if( Utils.notBlankString( categories ) && ServerUtils.tableExists( con, tableName ) )
        {
            try
            {
                List<Integer> categoryIds = new ArrayList<Integer>();
                // Empty tokens are skipped, so "1,,2, " gives ids 1 and 2; a non-numeric token
                // throws and leaves the set empty.
                for( String token : categories.split( "," ) )
                {
                    String value = token.trim();
                    if( !value.isEmpty() )
                        categoryIds.add( Integer.parseInt( value ) );
                }

                // One placeholder per id, for example three ids give "?,?,?", which are bound from
                // parameter 3 onward.
                StringBuilder placeholders = new StringBuilder();
                for( int i = 0; i < categoryIds.size(); i++ )
                {
                    if( i > 0 )
                        placeholders.append( "," );
                    placeholders.append( "?" );
                }

                // A number counts when dt lies within date1 to date2, with a null date2 treated as
                // open-ended.
                String query = "SELECT number FROM "+tableName
                    +" WHERE date1<=? AND (date2 IS NULL OR ?<=date2) AND category_id IN ("+placeholders+")";

                PreparedStatement ps = con.prepareStatement( query );
                ps.setDate( 1, TimeUtils.convertDateToSqlDate( dt ) );
                ps.setDate( 2, TimeUtils.convertDateToSqlDate( dt ) );
                for( int i = 0; i < categoryIds.size(); i++ )
                    ps.setInt( 3 + i, categoryIds.get( i ) );
                ResultSet rs = ps.executeQuery();
                while( rs.next() )
                    resourceSet.add( Utils.parseLong( rs.getString( 1 ) ) );
                rs.close();
                ps.close();

            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Проверка, что номер принадлежит отслеживаемым категориям.
     * @param number номер телефона
     * @return true, если номер принадлежит отслеживаемым категориям
     */
    public boolean containsNumber( String number )
    {
        boolean result = false;

        // Numbers that cannot be parsed, or are zero or negative, are never matched.
        long value = Utils.parseLong( number, -1 );
        result = value>0 && resourceSet.contains( value );

        return result;
    }
}
