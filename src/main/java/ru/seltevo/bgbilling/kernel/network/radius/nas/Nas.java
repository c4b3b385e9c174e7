package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.bgbilling.modules.card.server.bean.Card;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Idable;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Настройки радиус клиента (NAS).
 *
 * @param <C>
 *            тип соединения.
 * @param <S>
 *            тип настроек.
 * @param <P>
 *            тип процессора.
 */
public class Nas<C extends NasConnection<?>, S extends Preferences, P extends RadiusProcessor<C, ?, ?>>
    implements Idable
{
    private static final Logger logger = LogManager.getLogger();

    protected final S setup;
    protected final P processor;

    private final int id;
    private final InetAddress nasIPAddress;
    private final String nasIdentifier;
    // код вендора по nas
    private final int vendorCode;
    private final ParameterMap conf;
    private final byte[] secret;
    private final NasScript script;
    private final Map<Integer, RadiusAttributeSet> attributeSetMap;
    private final Map<String, RadiusAttributeSet> realmAttributeMap;
    /**
     * The map is shared with the caller, not copied. Adding or removing connections there is
     * visible through connections() and connectionCount().
     */
    protected final ConcurrentMap<Object, C> connections;
    protected final Set<Integer> activateServices = new HashSet<>();
    protected final NasConnectionInspector inspector;
    protected final RadiusFanout fanout;
    /*
     * 1 - добавлять в ответ двойное выставление шифрования и типов MPPE
     * 0 - не добавлять двойное выставление шифрования и типов MPPE
     */
    private final boolean mppeAddTypesAndPolicy;

    /**
     * Конструктор базового класса Nas.
     *
     * @param setup
     *            настройки сервера.
     * @param moduleId
     *            идентификатор радиус модуля.
     * @param processor
     *            процессор событий аккаунтинга.
     * @param id
     *            идентификатор nas.
     * @param oldNas
     *            предыдущий nas.
     * @param nasIPAddress
     *            IP-адрес клиента.
     * @param nasIdentifier
     *            идентификатор клиента.
     * @param vendorCode
     *            код вендора в RadiusDictionary
     * @param conf
     *            конфигурация клиента.
     * @param secret
     *            секретное слово для доступа к радиус-клиенту.
     * @param connections
     *            соединения по данному клиенту.
     * @param script
     *            строка со скриптом при аутентификации и авторизации.
     * @param inspector
     *            инспектор соединений для проверки статуса.
     */
    public Nas(S setup, int moduleId, P processor, int id, Nas<C,S,P> oldNas, InetAddress nasIPAddress, String nasIdentifier, int vendorCode,
        ParameterMap conf, byte[] secret, ConcurrentMap<Object, C> connections, String script, NasConnectionInspector inspector)
    {
        this.setup = setup;
        this.processor = processor;
        this.id = id;

        this.nasIPAddress = nasIPAddress;
        this.nasIdentifier = nasIdentifier;
        this.vendorCode = vendorCode;
        this.conf = conf;
        this.secret = secret;
        this.connections = connections;
        this.inspector = inspector;

        // toString() reads nasIdentifier and nasIPAddress, so both must be assigned before the
        // script title is set.
        Script scr = new Script();
        scr.setTitle(toString());
        scr.setScript(script);
        this.script = new NasScript(scr, this);

        // создаем набор атрибутов, берем их из радиусной конфигурации модуля и локального для текущего nas
        attributeSetMap = RadiusAttributeSet.newRadiusAttributeSetMap(setup, "attrset.", "attributes");
        // Per-NAS sets are put after the module-wide ones, so a set number defined in both takes
        // the NAS value.
        attributeSetMap.putAll(RadiusAttributeSet.newRadiusAttributeSetMap(conf, "attrset.", "attributes"));

        // Realm attributes
        realmAttributeMap = RadiusAttributeSet.newRadiusAttributeRealmMap( setup, "realm.", "" );
        // Same override order for realms: the NAS config wins over the module config for an equal
        // realm key.
        realmAttributeMap.putAll( RadiusAttributeSet.newRadiusAttributeRealmMap( conf, "realm.", "" ) );

        String services;
        // если в настройках nas не указано поле card.activate.serviceIds, то берем значение card.activate.service
        // Multiple values can be separated by a semicolon ., for example 2013;90212
        services = conf.get("card.activate.serviceIds", conf.get("card.activate.service", null));
        if(services != null)
        {
            // Duplicate ids collapse in the set. An id of 0 in the set means any card may be
            // activated, as checked in canActivateCard.
            StringTokenizer st = new StringTokenizer(services, ";");
            while(st.hasMoreTokens())
            {
                String service = st.nextToken();
                activateServices.add(Utils.parseInt(service, 0));
            }
        }

        // Enabled by default. Any value other than 1 disables it.
        mppeAddTypesAndPolicy = conf.getInt( "add.mppe.enc.types.and.policy", 1 ) == 1;

        logger.debug("activate services: " + activateServices);
        // RadiusFanout receives this before the constructor ends. The digest settings,
        // responseSendMode and checkMessageAuthenticator are still unset at that point.
        fanout = new RadiusFanout(this, conf);

        digestQop = conf.get("radius.digest5090.qop", "auth");
        digestRealm = conf.get("radius.digest5090.realm", "billing.example");

        responseSendMode = conf.getInt( "radius.response.sendMode", RESPONSE_SEND_MODE_SYNC );

        // Any positive value enables validation. 0 or a negative value disables it.
        checkMessageAuthenticator = conf.getInt( "radius.messageAuthenticator.validate", 1 ) > 0;
    }

    /**
     * Возвращает идентификатор конфигурации NAS.
     */
    @Override
    public int getId()
    {
        return id;
    }

    /**
     * Возвращает IP-адрес роутера.
     */
    public InetAddress getNasIPAddress()
    {
        return nasIPAddress;
    }

    /**
     * Возвращает идентификатор роутера.
     */
    public String getNasIdentifier()
    {
        return nasIdentifier;
    }

    /**
     * Возвращает код вендора, установленный для Nas в RadiusDictionary.
     *
     * @return код вендора.
     */
    public int getVendorCode()
    {
        return vendorCode;
    }

    /**
     * Возвращает настройки роутера.
     */
    public ParameterMap getConf()
    {
        return conf;
    }

    /**
     * Возвращает радиус-секрет.
     */
    public byte[] getSecret()
    {
        return secret;
    }

    /**
     * Возвращает скрипт роутера
     */
    public NasScript getScript()
    {
        return script;
    }

    /**
     * Возвращает набор наборов атрибутов.
     * @return map.
     */
    public Map<Integer, RadiusAttributeSet> getAttributeSetMap()
    {
        return attributeSetMap;
    }

    /**
     * Возвращает набор наборов атрибутов реалмов.
     * @return map.
     */
    public Map<String, RadiusAttributeSet> getRealmAttributeMap()
    {
        return realmAttributeMap;
    }

    @Override
    public String toString()
    {
        String result = "Nas id: " + nasIdentifier + "; ip: " + (nasIPAddress != null ? nasIPAddress.getHostAddress() : "null");
        return result;
    }

    /**
     * Проверяет возможность активации карты в этой конфигурации радиус-клиента.
     *
     * @param card
     *            карта.
     */
    public boolean canActivateCard(Card card)
    {
        // && binds tighter than ||. A card passes if its non-zero service id is listed, or if 0 is
        // listed. For example, "2013;0" accepts every card, while "2013" accepts only cards with
        // id 2013.
        return card.getServiceActivateId() != 0 && activateServices.contains(card.getServiceActivateId()) ||
                activateServices.contains(0);
    }

    public boolean isMppeAddTypesAndPolicy()
    {
        return mppeAddTypesAndPolicy;
    }

    /**
     * Возвращает итератор по соединениям текущей настройки nas
     */
    public Iterable<C> connections()
    {
        return connections.values();
    }

    /**
     * Возвращает количество соединений.
     */
    public int connectionCount()
    {
        return connections.size();
    }

    private final String digestRealm;
    private final String digestQop;

    public String getDigestRealm()
    {
        return digestRealm;
    }

    public String getDigestQop()
    {
        return digestQop;
    }

    /**
     * Режим отсылки радиус ответа, одно из значений RESPONSE_SEND_MODE_*.
     */
    private final int responseSendMode;

    public int getResponseSendMode()
    {
        return responseSendMode;
    }

    /**
     * Default mode. The values 0–2 are the only ones defined here for radius.response.sendMode.
     */
    public static final int RESPONSE_SEND_MODE_SYNC = 0;
    public static final int RESPONSE_SEND_MODE_ASYNC_UPDATE = 1;
    public static final int RESPONSE_SEND_MODE_ASYNC_ALL = 2;

    /**
     * The base class supports no connection handling. Each of these four methods must be
     * overridden by a subclass that processes accounting.
     */
    public C setConnection(C nasCon, RadiusPacket request, Connection con, Connection conSlave) {
        throw new UnsupportedOperationException();
    }

    public C startConnection(RadiusListenerWorker<?> req, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, Date time) {
        throw new UnsupportedOperationException();
    }

    public C stopConnection(RadiusListenerWorker<?> req, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet) {
        throw new UnsupportedOperationException();
    }

    public C updateConnection(RadiusListenerWorker<?> req, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet) {
        throw new UnsupportedOperationException();
    }

    public void fanoutPacket(final RadiusListenerWorker<?> req, final RadiusPacket packet)
    {
    	fanout.fanout(req, packet, 0);
    }

    /**
     * Завершение фоновой загрузки или прочих действий nas.
     */
    public void destroy() {
        // Only the fanout is stopped. Connections and the inspector are left untouched.
        fanout.shutdown();
    }

    private final boolean checkMessageAuthenticator;

    public boolean isCheckMessageAuthenticator() {
        return checkMessageAuthenticator;
    }
}
