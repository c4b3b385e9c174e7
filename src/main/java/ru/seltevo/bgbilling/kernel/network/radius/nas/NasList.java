package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

/**
 * Список NAS
 */
public abstract class NasList<C extends NasConnection<?>, N extends Nas<C, ?, ?>> {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Three indexes over the same NAS objects, all written only inside synchronized setNas, while
     * the get methods read them without locking.
     */
    final ConcurrentMap<Integer, N> nasID = new ConcurrentHashMap<Integer, N>();
    private final ConcurrentMap<InetAddress, N> nasIP = new ConcurrentHashMap<InetAddress, N>();
    private final ConcurrentMap<String, N> nasIdentifier = new ConcurrentHashMap<String, N>();

    /**
     * Создание нового NAS. Необходимо реализовать в потомках для создания объекта конкретного типа.
     *
     * @param setup       конфигурация
     * @param id          ID объекта
     * @param oldNas      линкр на старый объект для сохранения закешированных данных (null - если нет старого)
     * @param nasIPAddress IP адрес NAS
     * @param nasIdentifier идентификатор NAS
     * @param vendor      идентификатор производителя
     * @param config      конфигурация
     * @param secret      аутентификационный ключ
     * @param connections ссылка на хранилище соединений
     * @return NAS
     */
    protected abstract N newNas(DefaultServerSetup setup, int moduleId, RadiusProcessor<C, N, ?> processor, int id,
                           N oldNas, InetAddress nasIPAddress, String nasIdentifier, int vendor, ParameterMap config,
                           byte[] secret, ConcurrentMap<Object, C> connections, String script,
                           NasConnectionInspector inspector, Object ... params);

    /**
     * Загрузка NAS в память
     */
    public synchronized void load(final DefaultServerSetup setup, final RadiusProcessor<C, N, ?> processor, Connection con, int moduleId) {
        logger.info("Loading NAS list...");
        long start = System.currentTimeMillis();

        try {
            NasManager nasManager = new NasManager(con, moduleId);

            for( NasDialup nas:nasManager.getNasList( new GregorianCalendar()) ){
                // Each NAS is loaded on its own, so one bad record is logged and skipped without
                // stopping the rest of the list.
                try {
                    logger.info("Load NAS: " + nas.toString());
                    // The config must be read before setNas, which uses the config string filled
                    // in here.
                    nasManager.setNasConfig(nas);
                    // сбор данных
                    int id = nas.getId();
                    // The address is stored as an unsigned 32-bit number; it is split big-endian
                    // into four bytes, e.g. 3232235777 gives 192.168.1.1.
                    long nasIPLong = nas.getIpAddress();
                    byte[] nasIP = new byte[4];
                    nasIP[0] = (byte) ((nasIPLong >> 24) & 0xFF);
                    nasIP[1] = (byte) ((nasIPLong >> 16) & 0xFF);
                    nasIP[2] = (byte) ((nasIPLong >> 8) & 0xFF);
                    nasIP[3] = (byte) (nasIPLong & 0xFF);
                    String nasIdentifier = nas.getIdentifier();
                    byte[] secret = nas.getSecret().getBytes();
                    int vendor = nas.getVendor();
                    String script = nas.getScript();
                    InetAddress nasIPAddress = InetAddress.getByAddress(nasIP);

                    setNas(setup, moduleId, processor, id, nasIPAddress, nasIdentifier, secret, vendor, nas.getConfigString(), script);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        logger.info("NAS list loading completed for " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Установка конфигурации NAS
     *
     * @param setup       конфигурация
     * @param configString строка конфигурации NAS
     * @param id          ID объекта
     * @param nasIPAddress IP адрес NAS
     * @param vendor      идентификатор производителя
     * @param secret      аутентификационный ключ
     * @param nasIdentifier идентификатор Nas
     */
    public synchronized void setNas(final DefaultServerSetup setup, int moduleId, final RadiusProcessor<C, N, ?> processor, int id,
                                        InetAddress nasIPAddress, String nasIdentifier, byte[] secret, int vendor, String configString,
                                        String script, Object ... params) {

        setNas(setup, moduleId, processor, id, nasIPAddress, nasIdentifier, secret, vendor, new Preferences(configString, "\r\n"), script, params);
    }

    /**
     * Установка конфигурации NAS
     *
     * @param setup       конфигурация
     * @param _config     конфигурация NAS без фалов модуля и файла глобального
     * @param id          ID объекта
     * @param nasIPAddress IP адрес NAS
     * @param vendor      идентификатор производителя
     * @param secret      аутентификационный ключ
     * @param nasIdentifier идентификатор NAS
     */
    public synchronized void setNas(final DefaultServerSetup setup, int moduleId, final RadiusProcessor<C, N, ?> processor, int id,
                               InetAddress nasIPAddress, String nasIdentifier, byte[] secret, int vendor, ParameterMap _config, String script, Object ... params) {

        ParameterMap config = setup.inherit(_config);
        // The previous object is matched by ID first, then by identifier, so a NAS whose ID
        // changed keeps its cached state.
        N oldNas = nasID.get(id);
        if (oldNas == null && Utils.notBlankString(nasIdentifier)) {
            oldNas = this.nasIdentifier.get(nasIdentifier);
        }
        NasConnectionInspector oldInspector = oldNas != null ? oldNas.inspector : null;

        // Connections are carried over from the old NAS so that live sessions survive a reload; a
        // new NAS starts with an empty map.
        ConcurrentMap<Object, C> connections = oldNas != null ? oldNas.connections : new ConcurrentHashMap<Object, C>(256);

        NasConnectionInspector inspector;
        String inspectorClassName = config.get("nas.inspector.class", null);
        if (Utils.notBlankString(inspectorClassName)) {
            NasConnectionInspector insp;
            try {
                // The inspector gets a read-only view of the connections; if it can't be created
                // the NAS runs with no inspector.
                insp = NasConnectionInspector.newInstance(inspectorClassName, setup, nasIPAddress, secret, Collections.unmodifiableMap(connections), config, oldInspector);
            } catch (Throwable e) {
                insp = null;
                logger.error(e.getMessage(), e);
            }
            inspector = insp;
        } else {
            inspector = null;
        }

        N nas = newNas(setup, moduleId, processor, id, oldNas, nasIPAddress, nasIdentifier, vendor, config, secret, connections, script, inspector, params);

        // Entries under an old IP or identifier are not removed here, so a changed address can
        // leave the previous key still pointing at the old object.
        nasID.put(nas.getId(), nas);
        this.nasIdentifier.put(nas.getNasIdentifier(), nas);
        if (nas.getNasIPAddress() != null) {
            nasIP.put(nas.getNasIPAddress(), nas);
        }

        // Kill and modify requests the old inspector could not finish are forwarded to the new one
        // before the old one is destroyed.
        if (oldInspector != null) {
            if (inspector != null) {
                oldInspector.addListener(new NasConnectionListener() {
                    @Override
                    public void notKilled(NasConnection<?> con) {
                        inspector.kill(con);
                    }

                    @Override
                    public void notModified(NasConnection<?> con) {
                        inspector.modify(con);
                    }
                });
            }
            oldInspector.destroy();
        }
        if (inspector != null) {
            inspector.init(nas);
        }

        // The old NAS is destroyed only after the new one has replaced it in all indexes.
        if (oldNas != null) {
            oldNas.destroy();
        }

        // The config is logged without the inherited global settings.
        logger.info("LOADED NAS: " + nas.toString() + "\nCONFIG:\n" + _config);
    }

    /**
     * Получение объекта NAS по NAS идентификатору
     *
     * @param nasIdentifier  идентификатор NAS
     * @return найденный NAS или null, если отсутствует
     */
    public N get(String nasIdentifier) {
        return this.nasIdentifier.get(nasIdentifier);
    }

    /**
     * Получение объекта NAS по IP адресу
     *
     * @param ip искомый IP адрес
     * @return найденный NAS или null, если отсутствует
     */
    public N get(InetAddress ip) {
        return nasIP.get(ip);
    }

    /**
     * Получение объекта NAS по ID
     */
    public N get(int id){
        return nasID.get(id);
    }

    public Iterable<N> nases() {
        return nasID.values();
    }

    /**
     * Перебор соединений всех NAS
     */
    public Iterable<C> connections(){
        // Connections are walked lazily NAS by NAS; a null connection value would end the walk
        // early because null marks the end.
        return new Iterable<C>() {
            @Override
            public Iterator<C> iterator() {
                return new Iterator<C>() {
                    private final Iterator<N> nasIterator = nasID.values().iterator();
                    private Iterator<C> nasConnections = nasIterator.hasNext() ? nasIterator.next().connections.values().iterator() : null;
                    private C next;
                    {
                        advance();
                    }

                    private void advance() {
                        // Empty connection maps are skipped until a NAS with connections is found
                        // or the list runs out.
                        while (nasConnections != null) {
                            if (nasConnections.hasNext()) {
                                next = nasConnections.next();
                                break;
                            } else {
                                next = null;
                                nasConnections = nasIterator.hasNext() ? nasIterator.next().connections.values().iterator() : null;
                            }
                        }
                    }

                    @Override
                    public boolean hasNext() {
                        return next != null;
                    }

                    @Override
                    public C next() {
                        // Advancing happens before returning, so hasNext always refers to the
                        // following element.
                        C next = this.next;
                        advance();
                        return next;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
}
