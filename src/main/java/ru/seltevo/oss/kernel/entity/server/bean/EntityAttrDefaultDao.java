package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 *
 * DAO для стандартной работы с таблицей сущности
 *
 * @param <A> тип аттрибута в таблице
 *
 */
abstract class EntityAttrDefaultDao<A extends EntityAttr>
{
	/**
	 * Key in the Setup object store for the set of table names already checked, shared by all DAO
	 * instances.
	 */
	protected static final String ENTITY_TABLE_MAP_KEY = "entity.table.map.key";

	/**
	 * SQL подключение.
	 */
	protected final Connection con;

	protected final AbstractEntityAttrDao<?> entityAttrDao;

	/** Имя таблицы аттрибута сущности */
	final String table;

	/** Поддержка по условиям хранения */
	protected final EntityAttrDaoSupport support;

	/**
	 * Runs createTable at most once per table name while the shared set lives. createTable is
	 * called from this constructor before any subclass constructor body runs, so it must not read
	 * subclass fields.
	 */
	public EntityAttrDefaultDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String table)
	{
		super();
		this.con = con;
		this.entityAttrDao = entityAttrDao;
		this.support = entityAttrDao.support;
		this.table = table;

		// если таблица еще не была проверена, то проверяем её наличие и при необходимости создаём
		Set<String> entityTableSet = getEntityTableSet();
		if (!entityTableSet.contains(table))
		{
			createTable();
			// The name is recorded once createTable returns, whether or not creation succeeded, so
			// later instances skip the check.
			entityTableSet.add(table);
		}
	}

	/**
	 * Creates the set lazily and stores it back in Setup, so every later call gets the same
	 * instance.
	 */
	protected Set<String> getEntityTableSet()
	{
		Setup setup = Setup.getSetup();
		@SuppressWarnings("unchecked")
		Set<String> entityTableSet = (Set<String>) setup.getObject(ENTITY_TABLE_MAP_KEY);
        if (entityTableSet == null)
        {
            entityTableSet = new HashSet<>();
            setup.putObject(ENTITY_TABLE_MAP_KEY, entityTableSet);
        }
		return entityTableSet;
	}

	/**
	 * Создание таблицы.
	 */
	protected abstract void createTable();

	protected String idName()
    {
        return support.idName();
    }

    protected String valueName()
    {
        return support.defaultValueName();
    }

    protected String beanIdName()
    {
        return support.beanIdName();
    }

    protected String typeName()
    {
        return support.typeName();
    }

    /**
	 * Изменение в БД значения аттрибута сущности.
	 *
	 * @param entityId
	 *            id сущности, которой принадлежит аттрибут.
	 * @param attr
	 *            аттрибут сущности.
	 * @return <code>true</code> если значение было изменено.
	 * @throws SQLException
	 * @throws BGException
	 */
	protected abstract boolean updateImpl(int entityId, A attr) throws SQLException, BGException;

	/**
     * Изменение в БД значения аттрибута сущности.
     *
     * @param entityId
     *            id сущности, которой принадлежит аттрибут.
     * @param sa
     *            спецификация аттрибута.
     * @param entityAttr
     *            аттрибут сущности.
     * @return <code>true</code> если значение было изменено.
     * @throws SQLException
     * @throws BGException
     */
    @SuppressWarnings("unchecked")
	public boolean update(final int entityId, final AbstractSpecAttr sa, final EntityAttr entityAttr) throws SQLException, BGException
    {
    	// Unchecked cast: an attribute of the wrong class is only detected when the subclass
    	// implementation uses it.
    	A attr = (A) entityAttr;
        boolean result = updateImpl(entityId, attr);
        // History is written only when storage supports it, the spec asks for it and updateImpl
        // reported a real change. Rewriting the same value leaves no log row.
        if (support.isHistorySupported() && sa.isHistory() && result) {
            insertHistory(entityId, sa.getId(), attr);
        }
        return result;
    }

	/**
	 * Вставка значения аттрибута.
	 *
	 * @param entityId
	 *            id сущности, которой принадлежит аттрибут.
	 * @param entityAttr
	 *            аттрибут сущности.
	 * @throws SQLException
	 * @throws BGException
	 */
	public abstract void insert(int entityId, EntityAttr entityAttr) throws SQLException, BGException;

	/**
	 * Получить значение аттрибута.
	 *
	 * @param entityId
	 *            id сущности, которой принадлежит аттрибут.
	 * @param attrSpecId
	 *            id спецификации аттрибута.
	 * @return аттрибут сущности.
	 * @throws BGException
	 */
	public abstract A get(int entityId, int attrSpecId) throws BGException;

	/**
	 * Returns false while any row still uses this spec id and true when none does. LIMIT 1 stops
	 * at the first match.
	 */
	protected boolean checkEntitySpecAttrDelete(int entitySpecAttrId) throws SQLException
    {
	    String query = "SELECT " + typeName() + " FROM " + table + " WHERE " + typeName() + "=? LIMIT 1";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, entitySpecAttrId);
            try (ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                {
                    // не удалось удалить id спецификации
                    return false;
                }
            }
        }

        return true;
    }

	/**
	 * The value is result column 1. Parameters 1 and 2 are the entity id and the spec id.
	 */
	protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId) throws SQLException
	{
		String query = "SELECT "
		        + valueName()
				+ " FROM "
				+ table
				+ " WHERE "
				+ idName()
		        + "=? AND "
				+ typeName()
				+ "=?";

		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, entityId);
		ps.setInt(2, entitySpecAttrId);
		return ps;
	}

    /**
     * Parameter 3, the value, is left for the caller to set before executing. The statement uses
     * the MySQL INSERT ... SET form.
     */
    protected PreparedStatement getInsertPS(int entityId, int entitySpecAttrId) throws SQLException
    {
        String query = "INSERT INTO "
                + table
                + " SET "
                + idName()
                + "=?, "
                + typeName()
                + "=?, "
                + valueName()
                + "=?";

        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, entityId);
        ps.setInt(2, entitySpecAttrId);
        return ps;
    }

    /**
     * Parameter 1, the new value, is left for the caller. The ids go to parameters 2 and 3 because
     * they come after SET in the text.
     */
    protected PreparedStatement getUpdatePS(int entityId, int entitySpecAttrId) throws SQLException
    {
        String query = "UPDATE "
                + table
                + " SET "
                + valueName()
                + "=? WHERE "
                + idName()
                + "=? AND "
                + typeName()
                + "=?";

        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(2, entityId);
        ps.setInt(3, entitySpecAttrId);
        return ps;
    }

	protected PreparedStatement getDeletePS(int entityId, int entitySpecAttrId) throws SQLException
	{
		String query = "DELETE FROM "
		        + table
		        + " WHERE "
		        + idName()
								+ "=? AND "
		        + typeName()
								+ "=?";

		PreparedStatement ps = con.prepareStatement(query);
		ps.setInt(1, entityId);
		ps.setInt(2, entitySpecAttrId);
		return ps;
	}

	/**
	 * Удалить аттрибут сущности.
     *
     * @param entityId
     *            id сущности.
     * @param sa
     *            спецификация аттрибута.
     * @return <code>true</code> если удалена хотя бы одна строка таблицы.
	 */
	public final boolean delete(final int entityId, final AbstractSpecAttr sa) throws BGException
    {
        try
        {
            boolean result = deleteImpl(entityId, sa.getId());
            if (support.isHistorySupported() && sa.isHistory() && result) {
                // A deletion is logged with a null value.
                insertHistory(entityId, sa.getId(), (A) null);
            }
            return result;
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
	}

    /**
     * Удалить аттрибут сущности.
     *
     * @param entityId
     *            id сущности.
     * @param entitySpecAttrId
     *            id спецификации аттрибута.
     * @return {@code true} если удалена хотя бы одна строка таблицы.
     *
     */
    protected boolean deleteImpl(final int entityId, final int entitySpecAttrId) throws SQLException
    {
        // удаляем
        try (PreparedStatement ps = getDeletePS(entityId, entitySpecAttrId))
        {
            // Returns false when no row matched, so nothing is logged.
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * The log table is the attribute table name plus "_log", with fixed columns val, dt_change and
     * user_id. Callers must fill all five parameters.
     */
    protected PreparedStatement getInsertHistiryPS() throws SQLException
    {
        return con.prepareStatement(
                "INSERT INTO "
                        + table
                        + "_log"
                        + " SET "
                        + " "
                        +idName()
                        + "=?, "
                        + typeName()
                        + "=?, "
                        + "val=?, "
                        + "dt_change=?, "
                        + "user_id=?");
    }

    protected void insertHistory(int contractId, int contractSpecAttrId, A attr) throws SQLException
    {
        try (PreparedStatement ps = getInsertHistiryPS())
        {
            ps.setInt(1, contractId);
            ps.setInt(2, contractSpecAttrId);
            // The value is logged as toString text, and null marks a deletion.
            ps.setString(3, attr != null ? attr.toString() : null);
            // The change time comes from the application server clock, not the database clock.
            ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            ps.setInt(5, entityAttrDao.userId);
            ps.executeUpdate();
        }
    }
}
