package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.AccountingSession;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusDictionary;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

/**
 * Представляет соединение к клиенту.
 *
 * @param <S>
 *            тип сессии соединения.
 */
public class NasConnection<S extends AccountingSession>
    implements Closeable
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Текущее состояние соединения.
     */
    public enum Status
    {
        /**
         * Начальное состояние, ожидание.
         */
        waiting,
        /**
         * Соединение работает.
         */
        working,
        /**
         * Соединение приостановлено.
         */
        suspended,
        /**
         * Сессия завершена.
         */
        stopped;
    };

    protected final DefaultServerSetup setup;
    protected final NasList<? extends NasConnection<?>, ? extends Nas<? extends NasConnection<?>, ?, ?>> nasList;
    private final int nasId;
    protected final S session;
    /**
     * Volatile because the inspector sets the status while other threads read it.
     */
    private volatile Status status = Status.waiting;
    /**
     * Дата последнего обновления.
     */
    long lastUpdate;
    private boolean kill = false;
    private volatile RadiusAttributeSet authorizationAttributes = null;

    /**
     * Конструктор базового класса.
     *
     * @param session
     *            сессия соединения.
     * @param setup
     *            настройки модуля.
     * @param nasList
     *            список клиентов радиус.
     * @param nasId
     *            идентификатор клиента радиус, которому принадлежит соединение.
     */
    public NasConnection(S session, DefaultServerSetup setup,
        NasList<? extends NasConnection<?>, ? extends Nas<? extends NasConnection<?>, ?, ?>> nasList, int nasId)
    {
        this.session = session;
        this.setup = setup;
        this.nasList = nasList;
        this.nasId = nasId;
    }

    /**
     * Возвращает объект Nas, которому принадлежит данное соединение, или null, если он не найден.
     *
     * @param <N>
     *            тип возвращаемого nas.
     */
    @SuppressWarnings("unchecked")
    public <N extends Nas<? extends NasConnection<?>, ?, ?>> N getNas()
    {
        // The Nas is looked up by id on every call. After the NAS list is rebuilt, the connection
        // sees the current Nas with that id, or null if it was removed.
        Nas<? extends NasConnection<?>, ?, ?> nas = nasList.get( nasId );
        if( nas != null )
        {
            return (N)nas;
        }
        logger.error( "Nas with id=" + nasId + " not found!" );
        return null;
    }

    /**
     * Возвращает сессию данного соединения.
     */
    public S getSession()
    {
        return session;
    }

    /**
     * Возвращает текущее состояние соединения.
     */
    public Status getStatus()
    {
        return status;
    }

    /**
     * Устанавливает состояние соединения.
     *
     * @param status
     *            новый статус.
     */
    public void setStatus(Status status)
    {
        this.status = status;
    }

    /**
     * Отключает соединение через инспектор соединений.
     */
    public void kill(Nas<?,?,?> nas)
    {
        // The flag is set even when the Nas has no inspector, so isKill() reports true either way.
        kill = true;
        if(nas.inspector != null)
        {
            nas.inspector.kill(this);
        }
    }

    /**
     * Снимает признак отключения соединения.
     */
    public void notKill()
    {
        kill = false;
    }

    /**
     * Возвращает признак отключения соединения.
     */
    public boolean isKill()
    {
        return kill;
    }

    public void addRadiusAttributes( RadiusAttributeSet response, Set<Integer> attrSets, String limitAttribute, String limitValue )
    {
        // Статические атрибуты nas
        Nas<?,?,?> nas = getNas();
        // Sets are added in the iteration order of attrSets. Numbers with no set in the Nas are
        // skipped.
        for( Integer i : attrSets )
        {
            RadiusAttributeSet set = nas.getAttributeSetMap().get( i );
            if( set != null )
            {
                response.addAttributes( set );
            }
        }

        // Персональные атрибуты клиента.
        addPersonalRadiusAttributes( response );

        if(limitAttribute != null)
        {
            // Лимиты
            RadiusAttribute<?> limitAttr = RadiusDictionary.newRadiusAttribute( limitAttribute, limitValue );
            // Skipped when the dictionary gives no attribute for this name and value.
            if( limitAttr != null )
            {
                response.setAttribute( limitAttr );
            }
        }
    }

    /**
     * Hook for subclasses. The default adds no attributes.
     */
    protected void addPersonalRadiusAttributes( RadiusAttributeSet response )
    {}

    @Override
    @Deprecated
    public void close() throws IOException
    {
        // Same as kill(Nas), but finds the Nas itself and tolerates its absence.
        kill = true;
        Nas<?,?,?> nas = getNas();
        if(nas != null && nas.inspector != null)
        {
            nas.inspector.kill(this);
        }
    }

    /**
     * Переносит изменения в инспектор соединений.
     */
    public void modify(final Nas<?,?,?> nas, final RadiusAttributeSet authorization) throws IOException
    {
        // Stored before the inspector is notified, so modify() can read the new set through
        // getAuthorizationAttributes(). It is also stored when there is no Nas or inspector.
        this.authorizationAttributes = authorization;
        if(nas != null && nas.inspector != null)
        {
            nas.inspector.modify(this);
        }
    }

    public RadiusAttributeSet getAuthorizationAttributes()
    {
        return authorizationAttributes;
    }
}
