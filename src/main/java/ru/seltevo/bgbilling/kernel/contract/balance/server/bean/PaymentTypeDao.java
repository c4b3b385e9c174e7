package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceBaseType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * Класс для работы с таблицей типов платежей contract_payment_types.
 *
 *
 */
public class PaymentTypeDao
    extends AbstractIdDao<PaymentType>
    implements Directory<PaymentType>
{
    //создадим дао и укажем параметры соеденения и наименование таблицы с которой будем работать
    public PaymentTypeDao( Connection con )
    {
        // Unlike the payment DAOs, this DAO passes 0 to the base class.
        super( con, 0, "contract_payment_types" );
    }

    //Заглушка. Это не нужно
    @Override
    public PaymentType get( String title )
        throws BGException
    {
        return null;
    }

    /**
     * Возвращение списка всех типов платежей.
     *
     * @return
     * @throws BGException
     */
    @Override
    public List<PaymentType> list()
        throws BGException
    {
        return list( null, null );
    }

    public List<PaymentType> list( Integer editable, Integer type )
        throws BGException
    {
        List<PaymentType> result = new ArrayList<PaymentType>();
        ResultSet rs = null;
        PreparedStatement ps = null;

        try
        {
            StringBuilder sql = new StringBuilder( "SELECT * FROM contract_payment_types WHERE 1=1 " );

            int psI = 1;
            // A null or negative value means no filter on that column.
            if( editable != null && editable > - 1 )
            {
                sql.append( " AND flag=?" );
            }
            if( type != null && type > - 1 )
            {
                sql.append( " AND type=?" );
            }
            sql.append( " ORDER BY title" );

            ps = this.con.prepareStatement( sql.toString() );

            // Parameters are bound in the same order and under the same conditions as the appended
            // clauses.
            if( editable != null && editable > - 1 )
            {
                ps.setInt( psI++, editable );
            }
            if( type != null && type > - 1 )
            {
                ps.setInt( psI++, type );
            }

            rs = ps.executeQuery();
            while( rs.next() )
            {
                result.add( getFromRS( rs ) );
            }
            rs.close();
            ps.close();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }

        return result;
    }

    /**
     * Формирование дерева типов платежей.
     *
     * @param editable
     * @param showEmptyRoot
     * @return
     * @throws BGException
     */
    public PaymentTypeItem getTree( int editable, boolean showEmptyRoot )
        throws BGException
    {
        // A synthetic root folder (type 1); its id is used as the parent id that top-level types
        // must match.
        PaymentTypeItem rootItem = new PaymentTypeItem();
        rootItem.setTitle( "Типы" );
        rootItem.setType( BalanceBaseType.TYPE_BRANCH );
        rootItem.setEditable( true );

        addChild( rootItem.getId(), rootItem, list( editable, null ), showEmptyRoot );

        return rootItem;
    }

    /**
     * Перемещает выбранные типы платежей в под папку выбранной папки.
     *
     * @param id     - выбранная родительская папка, в которую будем перемещать дочерние типы платежей
     * @param ids    - массив типов платежей, которые необходимио добавить в выбраную папку(где будет выбранна родительская папка)
     * @throws BGException
     */
    public void move( int id, List<Integer> ids )
        throws BGException
    {
        try
        {
            PreparedStatement ps = this.con.prepareStatement( "SELECT up, type FROM " + tableName + " WHERE id=?" );
            ps.setInt( 1, id );
            HashSet<Integer> list = new HashSet<Integer>();
            ResultSet rs = ps.executeQuery();

            //если у нас выбрана папка для перемещения(id=up) - проверим его type, если равен 1-значит он папка
            if( rs.next() )
            {
                // Type 1 marks a folder; a target that is not a folder leaves everything
                // unchanged.
                if( rs.getInt( 2 ) != 1 )//если не папка - заканчиваем дальнейшие дейсвтия и выходим из метода
                {
                    rs.close(); ps.close();
                    return;
                }

                //если выбранный type это папка - получем его id
                int up = rs.getInt( 1 );
                // Walks up from the target's parent through each ancestor and collects their ids.
                // Ancestors are then skipped when moving, so a folder can never be moved under its
                // own descendant. The walk stops at the first parent id that has no row.
                while( true )
                {
                    //добавляем его в list - дальше проверим, чтобы не добавлять выбранные папки, если у них есть в id
                    list.add( up );

                    //получим выбранную папку
                    ps.setInt( 1, up );
                    rs = ps.executeQuery();

                    //и при наличии их записываем значение up, получим дальше его тип и т.д
                    if( rs.next() )
                    {
                        up = rs.getInt( 1 );
                    }
                    else
                    {
                        break;
                    }
                }
            }
            else
            {
                // An unknown target id moves the items to the top level (up=0).
                id = 0;
            }

            rs.close();
            ps.close();

            // id!=? stops the target folder from being made its own parent.
            ps = this.con.prepareStatement( "UPDATE " + tableName + " SET up=? WHERE id!=? AND id=?" );
            ps.setInt( 1, id );
            ps.setInt( 2, id );
            for( Integer i : ids )
            {
                if( !list.contains( i ) )
                {
                    ps.setInt( 3, i );
                    ps.executeUpdate();
                }
            }

            ps.close();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }


    /**
     * Добавляем новый или обновляем существующий тип платежа в таблице contract_payment_types.
     * @param paymentType
     * @throws BGException
     */
    @Override
    public void update( PaymentType paymentType )
        throws BGException
    {
        // A parent id must be 0 or more, and the type must be 0 or 1, where 1 is a folder.
        if( paymentType == null || paymentType.getParentId() < 0 || paymentType.getType() < 0 || paymentType.getType() > 1 )
        {
            throw new BGIllegalArgumentException();
        }

        try
        {
            if( paymentType.getId() > 0 )
            {
                updateImpl( paymentType );
            }
            else
            {
                PreparedStatement ps = this.con.prepareStatement( "INSERT INTO " + tableName + " (title, up, type, flag) VALUES(?,?,?,?)", Statement.RETURN_GENERATED_KEYS );
                ps.setString( 1, paymentType.getTitle() );
                ps.setInt( 2, paymentType.getParentId() );
                ps.setInt( 3, paymentType.getType() );
                // The flag column stores the inverse of editable: true means the type is not
                // editable.
                ps.setBoolean( 4, ! paymentType.getEditable() );
                ps.executeUpdate();
                paymentType.setId( ServerUtils.lastInsertId( ps ) );
                ps.close();
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Обновление существующего типа платежа.
     *
     * @param pt
     * @throws BGException
     * @throws java.sql.SQLException
     */
    @Override
    protected void updateImpl( PaymentType pt )
        throws BGException, SQLException
    {
        PreparedStatement ps = this.con.prepareStatement( "UPDATE " + tableName + " SET title=?, type=?, flag=?, up=? WHERE id=?" );
        ps.setString( 1, pt.getTitle() );
        ps.setInt( 2, pt.getType() );
        ps.setBoolean( 3, ! pt.getEditable() );
        ps.setInt( 4, pt.getParentId() );
        ps.setInt( 5, pt.getId() );
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Создается временный объект, в который записываются значения rs.
     *
     * @param rs
     * @return
     * @throws SQLException
     * @throws BGException
     */
    @Override
    protected PaymentType getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        PaymentType payment = new PaymentType();
        payment.setId( rs.getInt( "id" ) );
        payment.setTitle( rs.getString( "title" ) );
        payment.setType( rs.getInt( "type" ) );
        // Inverted back: a set flag reads as not editable.
        payment.setEditable( ! rs.getBoolean( "flag" ) );
        payment.setParentId( rs.getInt( "up" ) );
        return payment;
    }

    /**
     * Удаление типа платежа; запрещено, если тип используется в платежах contract_payment.
     *
     * @param id
     * @return
     * @throws BGException
     */
    @Override
    public int delete( int id )
        throws BGException
    {
        // A type that is used by even one payment cannot be deleted; LIMIT 1 only checks that a
        // row exists.
        String sqlStr = "SELECT * FROM contract_payment WHERE pt= " + id + " LIMIT 1";

        try( PreparedStatement ps = this.con.prepareStatement( sqlStr ); ResultSet rs = ps.executeQuery() )
        {
            if( rs.next() )
            {
                throw new BGMessageException( "Удаление запрещенно! Данный тип используется." );
            }
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }

        return super.delete( id );
    }

    public Map<Integer, PaymentType> getTypeMapByIds( List<Integer> typeIds )
        throws BGException
    {
        String where = "";
        if( typeIds != null && typeIds.size() > 0 )
        {
            where = "id IN ( " + Utils.toString( typeIds ) + " )";
        }
        Map<Integer, PaymentType> resultMap = new HashMap<Integer, PaymentType>();
        for( PaymentType paymentType : list( where, null ) )
        {
            resultMap.put( paymentType.getId(), paymentType );
        }

        return resultMap;
    }

    /**
     * Builds the tree recursively, attaching every type whose parent id equals upL under rootItem.
     */
    protected void addChild( int upL, PaymentTypeItem rootItem, List<PaymentType> list, boolean showEmptyRoot )
    {
        for( PaymentType listItem : list )
        {

            if( upL == listItem.getParentId() )
            {
                PaymentTypeItem ptItem = new PaymentTypeItem( listItem );

                rootItem.addChild( ptItem );
                addChild( ptItem.getId(), ptItem, list, showEmptyRoot );

                // The check runs after the children are added, so a folder whose subfolders were
                // all pruned is itself empty and gets removed too.
                if( ! showEmptyRoot && ptItem.isEmpty() && ptItem.getType() == BalanceBaseType.TYPE_BRANCH )
                {
                    rootItem.removeChild( ptItem );
                }
            }
        }
    }
}
