package seltevo.billing.server;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.bgbilling.kernel.script.server.bean.ScriptInstance;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.io.Base64;
import ru.seltevo.common.model.ListItem;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;

/**
 * Базовый класс для любых action, здесь добавляются fake-аргументы module и mid, которые используются на сервере
 */
public abstract class ActionBase implements Action
{
    protected static final Logger log = LogManager.getLogger();

    /** Тэг строки в результате для табличного вывода */
    protected static final String ELEMENT_NAME_ROW = "row";

    protected static final String ELEMENT_NAME_ITEM = "item";

    protected static final String ELEMENT_NAME_LIST = "list";

    /** Предыдущий контекст потока, восстанавливается в freeConnection */
    private ThreadContext parentContext;

    /** Контекст текущего action */
    protected ServerContext context;

    /** ИД модуля */
    protected int mid = -1;
    /** ИД договора */
    protected int cid = -1;
    /** Краткое имя модуля */
    protected String module = "";
    /** Настройки сервера */
    protected Setup setup = null;
    /** Настройки сервера для конкретного модуля */
    protected ModuleSetup moduleSetup = null;
    /** Запрос */
    protected HttpServletRequest request = null;
    /** Ответ */
    protected HttpServletResponse response = null;
    /** ServletContext */
    protected ServletContext servletContext = null;
    /** Текущая сессия */
    protected HttpSession session = null;
    /** document xml */
    protected Element rootNode = null;
    /** ИД пользователя */
    protected Integer userId = null;
    /** Настройки пользователя */
    private Preferences userConfig = null;
    /** Соединение с БД */
    protected Connection con;
    /** Соединение с БД для SELECT запросов */
    protected Connection conSlave;
    /** Логин пользователя */
    protected String userName = null;

    /** Режим вывода, XML or JSP/JSON */
    protected int outputMode = OUTPUT_MODE_XSLT;

    /** Тут хранятся данные для отдачи в JSP */
    protected Map<String, Object> dataMap = new HashMap<>();

    protected Date closedDate;

    /**
     * Order matters: userId must be set before the five-argument init, because that init builds
     * ServerContext from it.
     */
    @Override
    public void init(Setup setup, Element rootNode, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
            throws SQLException
    {
        this.request = request;
        this.response = response;
        this.servletContext = servletContext;

        session = request.getSession(false);

        // A missing user_id attribute becomes -1, so userId is never null after this line.
        userId = (Integer)request.getAttribute("user_id");
        if(userId == null)
            userId = -1;
        userName = (String)request.getAttribute("userName");

        // Missing or non-numeric cid and mid parameters fall back to -1; module stays null when
        // absent.
        init(setup, rootNode, getIntParameter("cid", -1), getParameter("module"), getIntParameter("mid", -1));

        // договор из сессии клиента имеет приоритет над параметром запроса
        if(session != null) {
            // Only an existing session is consulted (getSession(false) above), so this never
            // creates a session.
            final Integer clientid = (Integer)session.getAttribute("clientid");
            if(clientid != null)
                cid = clientid;
        }
        // Exposes dataMap under the request attribute "dataMap" for the JSP and JSON paths; later
        // puts into the map stay visible there.
        request.setAttribute("dataMap", dataMap);
    }

    /**
     * Also callable directly, without a servlet request; userId is then still null and the context
     * gets -1.
     */
    public final void init(Setup setup, Element rootNode, int contractId, String module, int mid)
            throws SQLException
    {
        this.setup = setup;
        this.mid = mid;
        this.rootNode = rootNode;
        this.module = module;
        this.cid = contractId;

        context = new ServerContext(setup, mid, userId == null ? -1 : userId);
        context.init();

        // The previous thread context is saved so freeConnection can restore it; nested actions on
        // one thread unwind in this way.
        parentContext = ThreadContext.get();
        ThreadContext.set(context);

        final ConnectionSet connectionSet = context.getConnectionSet();
        // A missing annotation or MODE_MASTER gives both fields the master connection, and
        // MODE_SLAVE gives both the slave connection. Any other value, including the annotation
        // default MODE_BOTH and MODE_OTHER, gives con the master and conSlave the slave.
        final ActionConType type = getClass().getAnnotation(ActionConType.class);
        if (type == null || type.value() == ActionConType.MODE_MASTER) {
            this.con = this.conSlave = connectionSet.getConnection();
        }
        else if (type.value() == ActionConType.MODE_SLAVE) {
            this.con = this.conSlave = connectionSet.getSlaveConnection();
        } else {
            this.con = connectionSet.getConnection();
            this.conSlave = connectionSet.getSlaveConnection();
        }

        // moduleSetup stays null when mid is -1 or 0; methods using it, such as
        // getPeriodByYearsAndDays, need a positive mid.
        if(mid > 0)
            moduleSetup = setup.getModuleSetup(mid);
    }

    @Override
    public void freeConnection()
    {
        // The parent context is restored before destroy, so the thread never points at a destroyed
        // context.
        ThreadContext.set(parentContext);
        context.destroy();
    }

    public abstract void doAction() throws Exception;

    public void commit()
    {
        // Commit failures are logged and rethrown unchecked, so the caller learns that the
        // transaction did not commit.
        try {
            context.commit();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * По полученному параметру возвращает дату.
     * @param name - Имя интересующего нас параметра.
     * @return - Дата.
     */
    protected final Date getDateParameter(String name)
    {
        return getDateParameter(name, null);
    }

    /**
     * То же самое, но позволяет установить дату по умолчанию.
     */
    protected final Date getDateParameter(String name, Date defaultValue)
    {
        return getDateParameter(name, "dd.MM.yyyy", defaultValue);
    }


    /**
     * То же самое, но позволяет установить дату по умолчанию и шаблон конвертации даты.
     * @param name - Имя интересующего нас параметра.
     * @param defaultValue - Значение по умолчанию
     * @param pattern - Шаблон результирующий даты.
     * @return - Дата.
     */
    protected final Date getDateParameter(String name, String pattern, Date defaultValue)
    {
        Date outDate = defaultValue;
        String inDate = request.getParameter(name);
        // The literal "00.00.0000", an empty value and a missing value all yield defaultValue.
        // Unparsable input also yields defaultValue, because the exception is swallowed.
        if(inDate != null && !"".equals(inDate) && !"00.00.0000".equals(inDate)){

            try{
                // A new SimpleDateFormat per call, since that class is not thread-safe. Its parse
                // is lenient by default, so "32.01.2024" rolls over to 01.02.2024.
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                outDate = new Date(format.parse(inDate).getTime());
            }
            catch (Exception exQ) {}
        }
        return outDate;
    }

    /**
     * Вернуть целочисленное значение параметра
     */
    protected int getIntParameter(String name, int defaultValue)
    {
        // A missing parameter (parseInt(null)) and malformed input both return defaultValue.
        int value = defaultValue;
        try {
            value = Integer.parseInt(request.getParameter(name));
        } catch (Exception e) {}
        return value;
    }

    /**
     * Вернуть целочислиное значение параметра
     * @param name
     * @return
     */
    protected final Long getLongParameter(String name, Long defaultValue)
    {
        Long value = defaultValue;
        try {
            value = Long.valueOf(request.getParameter(name));
        } catch (Exception e) {}
        return value;
    }

    /**
     * То же самое, но с плавающей точкой.
     */
    protected final float getFloatParameter(String name, float defaultValue)
    {
        float value = defaultValue;
        try {
            value = Float.parseFloat(request.getParameter(name));
        } catch (Exception e) {}
        return value;
    }

    /**
     * Значение параметра как BigDecimal, запятая считается десятичным разделителем.
     */
    protected final BigDecimal getBigDecimalParameter(String name, BigDecimal defaultValue)
    {
        BigDecimal value = defaultValue;
        try {
            String requestValue = request.getParameter(name);
            // Every comma is replaced, so "1,5" parses as 1.5, but "1,000.5" becomes "1.000.5" and
            // falls back to defaultValue.
            if(requestValue != null && requestValue.contains(",")) {
				requestValue = requestValue.replace(",", ".");
			}
            value = new BigDecimal(requestValue);
        } catch (Exception e) {}
        return value;
    }

    /**
     * Логическое значение параметра: 1, TRUE или YES - true, 0, FALSE или NO - false, иначе defaultValue.
     */
    protected final boolean getBooleanParameter(String name, boolean defaultValue)
    {
        boolean value = defaultValue;
        try {

            String v = request.getParameter(name);
            if(v != null) {

                v = v.toUpperCase();
                // Only values that move away from defaultValue are checked, so unrecognised text
                // such as "maybe" keeps the default.
                if(defaultValue && ("0".equals(v) || "FALSE".equals(v) || "NO".equals(v))) {
                    value = false;
                } else if(! defaultValue && ("1".equals(v) || "TRUE".equals(v) || "YES".equals(v))) {
                    value = true;
                }
            }
        } catch (Exception e) {}
        return value;
    }

    /**
     * То же самое, но при отсутствии или нераспознанном значении возвращает null.
     */
    protected final Boolean getBooleanParameter(String name)
    {
        Boolean value = null;
        try {

            // A missing parameter throws NullPointerException here, which is swallowed, so the
            // result is null.
            String v = request.getParameter(name).toUpperCase();
            if("0".equals(v) || "FALSE".equals(v) || "NO".equals(v))
                value = Boolean.FALSE;
            else if("1".equals(v) || "TRUE".equals(v) || "YES".equals(v))
                value = Boolean.TRUE;
        } catch (Exception e) {}
        return value;
    }

    /**
     * Установить атрибут status = error и текст сообщения об ошибке.
     * @param msg сообщение пользователю об ошибке
     */
    @Deprecated
    protected void setWebErrorMessage(final String msg)
    {
        String m = msg;
        if(m == null)
            m = "Неизвестная ошибка ...";

        rootNode.setAttribute("status", "error");
        // The status attribute and the text node are written even when no response attribute is
        // present; the header is extra.
        XMLUtils.createTextNode(rootNode, m);

        try {
            HttpServletResponse response = getResponse();
            // The header carries the message Base64-encoded as UTF-8, because header values cannot
            // hold arbitrary non-ASCII text.
            if(response != null)
                response.setHeader("bgbilling-error", Base64.encode(m, "UTF-8"));
        } catch(Exception e) {
        }
    }

    /**
     * Сокращение. Создает элемент. Если element == null, элемент создается без добавления в дерево.
     * @param element
     * @param name
     * @return
     */
    protected final Element createElement(Element element, String name)
    {
        Element newElement = null;
        // A null parent still uses rootNode's document, so the detached element can be appended to
        // this tree later.
        if(element == null) {
            newElement = rootNode.getOwnerDocument().createElement(name);
        } else {
            newElement = element.getOwnerDocument().createElement(name);
            element.appendChild(newElement);
        }

        return newElement;
    }

    /**
     * Сокращение. Получение параметра. Если его нет, то null.
     * @param name
     * @return
     */
    protected final String getParameter(String name)
    {
        return getParameter(name, null);
    }

    protected String getParameter(String name, String defaultValue)
    {
        String value = request.getParameter(name);
        if(value == null)
            value = defaultValue;

        return value;
    }

    /**
     * Установить атрибут status = message и текст сообщения.
     * @param msg сообщение пользователю
     */
    protected void setMsg(String msg)
    {
        XMLUtils.createTextNode(rootNode, msg);
        rootNode.setAttribute("status", "message");
        try {
            HttpServletResponse response = getResponse();
            if(response != null)
                response.setHeader("bgbilling-message", Base64.encode(msg, "UTF-8"));

        } catch(Exception e) {
        }
    }

    /**
     * Добавить в указанном(ых) узле(ах) тег item.
     *
     * @param node
     * @param title
     */
    protected Element addListItem(Node node, int id, String title)
    {
        return addListItem(node, ELEMENT_NAME_ITEM, String.valueOf(id), title);
    }

    /**
     * Добавить в указанном(ых) узле(ах) тег item.
     *
     * @param node
     * @param title
     */
    protected Element addListItem(Node node, String id, String title)
    {
        return addListItem(node, ELEMENT_NAME_ITEM, id, title);
    }

    /**
     * Добавить в указанный узел тег nameNode с атрибутами id и title.
     *
     * @param node родительский узел
     * @param nameNode имя тэга
     * @param id
     * @param title
     */
    protected Element addListItem(Node node, String nameNode, String id, String title)
    {
        // The node must be an Element or null; other Node types fail on this cast.
        Element element = this.createElement((Element)node, nameNode);
        element.setAttribute("id", id);
        element.setAttribute("title", title);

        return element;
    }

    /**
     * Построить спсиок list и добавить его в элемент
     * @param element элемент для которого в котором создаем список
     * @param list список для вывода в XML формате
     * @return
     */
    protected Element buildList(Element element, Iterable<? extends ListItem> list)
    {
        Element listElement = createElement(element, ELEMENT_NAME_LIST);
        for(ListItem listItem : list)
            addListItem(listElement, listItem.getId(), listItem.getTitle());
        return listElement;
    }

    /**
     * Формирует из запроса список под указанным корневым элементом.
     * Запрос может возвращать упорядоченный набор пар (значений идентификатора, выводимое название).
     * @param element
     * @param query
     * @throws SQLException
     */
    protected Element buildList(Element element, String query)
            throws SQLException
    {
        return buildList(element, query, ELEMENT_NAME_LIST);
    }

    /**
     * Формирует из запроса список под указанным корневым элементом.
     * Запрос может возвращать упорядоченный набор пар (значений идентификатора, выводимое название).
     * @param element
     * @param query
     * @param listElementName
     * @throws SQLException
     */
    protected Element buildList(Element element, String query, String listElementName)
            throws SQLException
    {
        // Uses the master connection even when a slave connection exists. The query must return id
        // in column 1 and title in column 2.
        PreparedStatement ps = con.prepareStatement(query);
        Element list = createElement(element, listElementName);
        ResultSet rs = ps.executeQuery();
        while(rs.next())
        {
            addListItem(list, rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();
        return list;
    }

    /**
     * Формирует список услуг
     * @param services
     * @param moduleId
     * @param contractId
     * @throws SQLException
     */
    protected void createElementServices(Element services, int moduleId, int contractId) throws SQLException
    {
        // DISTINCT keeps each service once even if the contract lists it several times.
        String query = "SELECT DISTINCT t1.sid, t2.title"
                + " FROM contract_service as t1, service as t2"
                + " WHERE t1.cid=? AND t1.sid=t2.id AND t2.mid=? ORDER BY t2.title";

        try(PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            ps.setInt(2, moduleId);
            try(ResultSet rs = ps.executeQuery()) {
                while(rs.next())
                    addListItem(services, rs.getString(1), rs.getString(2));
            }
        }
    }

    /**
     * Вернуть значение типа Long. В противном случае defaultValue
     * @param name
     * @param defaultValue
     * @return
     */
    protected long getLongParameter(String name, long defaultValue)
    {
        long value = defaultValue;
        try {
            value = Long.parseLong(request.getParameter(name));
        } catch (Exception e) {}
        return value;
    }

    /**
     * Вернуть значение типа Enum<E>. В противном случае defaultValue.
     *
     * @param <E>
     * @param name - имя параметра
     * @param defaultValue - заданное значение по-умолчанию.
     * @return значение параметра или заданное по-умолчанию.
     */
    @SuppressWarnings("unchecked")
    protected <E extends Enum<E>> E getEnumParameter(String name, E defaultValue)
    {
        // An enum constant with a body has a subclass as getClass(); the cast then passes an
        // anonymous subclass, and valueOf fails for it, returning the default.
        return getEnumParameter(name, (Class<E>)defaultValue.getClass(), defaultValue);
    }

    /**
     * Вернуть значение типа Enum<E>. В противном случае defaultValue.
     *
     * @param <E>
     * @param name - имя параметра
     * @param clazz - класс, значения которого будут использованы для определения знечения параметра.
     * @param defaultValue - заданное значение по-умолчанию.
     * @return значение параметра или заданное по-умолчанию.
     */
    protected <E extends Enum<E>> E getEnumParameter(String name, Class<E> clazz, E defaultValue)
    {
        E value = defaultValue;
        try {
            // Matching is exact and case-sensitive against constant names; a missing value returns
            // defaultValue.
            value = Enum.valueOf(clazz, request.getParameter(name));
        } catch (Exception e) {}
        return value;
    }

    /**
     * Формирование любого списка в поток документа, под указанным корневым элементом.
     *
     * @param query - запрос, результирующий набор данных которого образует список
     * @param nodeName - название корневого, для всех элементов списка, тэга
     * @throws SQLException
     */
    protected Element buildListItem(String query, String nodeName)
            throws SQLException
    {
        Element element = createElement(rootNode, nodeName);
        // Runs the raw query text as given; values must not be spliced into it from request input.
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        while(rs.next())
        {
            addListItem(element, rs.getString(1), rs.getString(2));
        }
        rs.close();
        st.close();
        return element;
    }

    /**
     * Формирование любого списка в поток документа, под указанным корневым элементом.
     *
     * @param ps - заранее подготовленный PreparedStatement, результирующий набор данных
     *              которого образует список
     * @param nodeName - название корневого, для всех элементов списка, тэга
     * @throws SQLException
     */
    protected Element buildListItem(PreparedStatement ps, String nodeName)
            throws SQLException
    {
        Element element = createElement(rootNode, nodeName);
        // The caller owns ps and must close it; only the ResultSet is closed here.
        ResultSet rs = ps.executeQuery();
        while(rs.next())
        {
            addListItem(element, rs.getString(1), rs.getString(2));
        }
        rs.close();
        return element;
    }

    /**
     * Формирует списки городов, улиц, районов и кварталов.
     * @throws SQLException
     */
    protected void buildAddressesLists()
            throws SQLException
    {
        Element cities = createElement(rootNode, "cities");
        // Cities and streets get a leading id "0" placeholder entry; areas and quarters get "Не
        // указан" and exclude id 0 from the query so it is not listed twice.
        addListItem(cities, "0", "----------");
        PreparedStatement ps = con.prepareStatement("SELECT id, title FROM address_city ORDER BY pos, title");
        ResultSet rs = ps.executeQuery();// возвращает выборку всех городов из БД
        while(rs.next())
        {
            addListItem(cities, rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();

        Element streets = createElement(rootNode, "streets");
        addListItem(streets, "0", "----------");
        // Each street carries cityid and its postal index so the page can filter streets by the
        // selected city.
        ps = con.prepareStatement("SELECT id, title, cityid, p_index FROM address_street ORDER BY title");
        rs = ps.executeQuery();// возвращает выборку всех улиц из БД
        Element element2;
        while(rs.next())
        {
            element2 = createElement(streets, "item");
            element2.setAttribute("id", rs.getString(1));
            element2.setAttribute("title", rs.getString(2));
            element2.setAttribute("cityid", rs.getString(3));
            element2.setAttribute("index", rs.getString(4));
        }
        rs.close();
        ps.close();

        Element areas = createElement(rootNode, "areas");
        String query = "SELECT id, title, cityid FROM address_area WHERE id!=0 ORDER BY title ";
        ps = con.prepareStatement(query);
        rs = ps.executeQuery();
        Element element3;
        addListItem(areas, "0", "Не указан");
        while(rs.next())
        {
            element3 = createElement(areas, "item");
            element3.setAttribute("id", rs.getString(1));
            element3.setAttribute("title", rs.getString(2));
            element3.setAttribute("cityid", rs.getString(3));
        }
        rs.close();
        ps.close();

        Element quarters = createElement(rootNode, "quarters");
        query = "SELECT id, title, cityid FROM address_quarter WHERE id!=0 ORDER BY title ";
        ps = con.prepareStatement(query);
        rs = ps.executeQuery();
        Element element4;
        addListItem(quarters, "0", "Не указан");
        while(rs.next())
        {
            element4 = createElement(quarters, "item");
            element4.setAttribute("id", rs.getString(1));
            element4.setAttribute("title", rs.getString(2));
            element4.setAttribute("cityid", rs.getString(3));
        }
        rs.close();
        ps.close();
    }

    /**
     * Формирует таблицу вариантов форматирования адреса: формат "0" и форматы из настройки addrs.format.list.
     * @param addressStruct структура адреса клиента
     * @param pid            код план расчетного модуля
     * @param selectedKey формат по которому нужно форматировать адрес клиента
     * @param isObject       признак объекта биллинга
     */
    protected void getFormatAddressTable(AddressStruct addressStruct, int pid, String selectedKey, boolean isObject)
    {
        Element selectedRadio = createElement(rootNode, "selected");
        Element addressFormatTable = createElement(rootNode, "addressFormatTable");
        Element data = createElement(addressFormatTable, "data");

        // формат по умолчанию с ключом "0"
        Element element = createElement(data, "row");
        element.setAttribute("f0", String.valueOf(0));
        element.setAttribute("f1", "");
        String address = AddressUtils.getAddress(setup, addressStruct, "0");
        element.setAttribute("f2", address);

        // A null or empty selectedKey selects format "0", the default row added above.
        selectedRadio.setAttribute("selected_id", selectedKey!=null && !selectedKey.equals("") ? selectedKey : "0");

        final String val = setup.get("addrs.format.list");

        int i = 1;
        if(val != null){
            // Rows are numbered from 1 in list order, so row f0 = 2 is the second entry of
            // addrs.format.list. With "a;b" the rows are 0 (default), 1 (a) and 2 (b).
            String[] valString = val.trim().split(";");

            for(String item : valString){
                element = createElement(data, "row");
                element.setAttribute("f0", String.valueOf(i));
                element.setAttribute("f1", "");
                address = AddressUtils.getAddress(setup, addressStruct, item);
                element.setAttribute("f2", address);
                i++;
            }
        }
    }

    /**
     * Создает элемент date со списком последних лет, начиная с текущего.
     *
     * @param show_years - Сколько показать лет.
     */
    protected Element getYearsElement(int show_years)
    {
        GregorianCalendar cur_date = new GregorianCalendar();
        Element date = createElement(rootNode, "date");
        Element year;
        int cur_year = cur_date.get(Calendar.YEAR);
        // Years run downward from the current one: in 2024 with show_years = 3 this gives 2024,
        // 2023, 2022. Zero or a negative value gives an empty date element.
        for(int i = 0; i < show_years; i++)
        {
            year = createElement(date, "year");
            year.setAttribute("value", ""+(cur_year-i));
        }
        return date;
    }

    /**
     * Возвращает ответ сервлета из атрибута запроса response
     * @return
     */
    protected HttpServletResponse getResponse()
    {
        // Reads the response stored as a request attribute, not the response field set in init.
        return (HttpServletResponse)request.getAttribute("response");
    }

    /**
     * Возвращает поток вывода ответа сервлета из атрибута запроса response
     * @return
     */
    protected OutputStream getResponseOut()
    {
        OutputStream result = null;
        try {
            HttpServletResponse response = (HttpServletResponse)request.getAttribute("response");

            if(response != null)
                result = response.getOutputStream();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Вернуть все значения параметра одной строкой или null, если параметра нет
     * @param name
     * @return
     */
    protected String getParameterValues(String name)
    {
        String[] params = request.getParameterValues(name);
        return (params != null) ? Utils.toString(Arrays.asList(params)) : null;
    }

    /**
     * Разбить строку по переводам строки и добавить каждую строку элементом row
     * @param node
     * @param str
     */
    protected void stringToLines(Element node, String str)
    {
        if(Utils.isEmptyString(str))
            return;

        // Only "\n" splits; a "\r\n" input leaves a trailing "\r" in each row's text.
        String[] lines = str.split("\n");
        Element row;
        for (int i=0; i<lines.length; i++) {
            row = createElement(node, ELEMENT_NAME_ROW);
            row.setAttribute("text", lines[i]);
        }
    }

    protected Period getPeriodByYearsAndDays() {
        int showYears = moduleSetup.getInt("showyears", 6);
        Element date = getYearsElement(showYears);

        Calendar cur_date = new GregorianCalendar();
        int year = getIntParameter("year", cur_date.get(Calendar.YEAR));
        // The month parameter is 1-based (Calendar.MONTH + 1); it is converted back to 0-based for
        // Period below.
        int month = getIntParameter("month", cur_date.get(Calendar.MONTH) + 1);
        int day_from = getIntParameter("day_from", 1);
        // The default day_to is the last day of the current month, even when another year or month
        // is requested.
        int day_to = getIntParameter("day_to", cur_date.getActualMaximum(Calendar.DAY_OF_MONTH));

        date.setAttribute("year", ""+year);
        date.setAttribute("month", ""+month);
        date.setAttribute("day_from", ""+day_from);
        date.setAttribute("day_to", ""+day_to);
        return new Period(year, month-1, day_from, day_to);
    }

    protected Page getPage()
    {
        Page page = new Page();
        // The defaults are page 1 and 25 rows when the parameters are missing or malformed.
        page.setPageIndex(getIntParameter("pageIndex", 1));
        page.setPageSize(getIntParameter("pageSize", 25));
        return page;
    }

    protected Period getPeriod()
    {
        return getPeriod(null);
    }

    protected Period getPeriod(String pattern)
    {
        Period result = new Period();
        // A null or blank pattern falls back to the same dd.MM.yyyy format as getDateParameter.
        if (Utils.isBlankString(pattern))
            pattern = "dd.MM.yyyy";
        result.setDateFrom(getDateParameter("date1", pattern, null));
        result.setDateTo(getDateParameter("date2", pattern, null));
        return result;
    }

    protected void setPageAttribute(Element element, Page page)
    {
        XMLUtils.setPageAttribute(element, page);
    }

    protected Preferences getUserConfig()
    {
        // Loaded lazily once per action and then cached; UserMap must know userId.
        if(userConfig == null)
        {
            User user = UserMap.getUser(userId);
            String user_config = user.getConfig();
            userConfig = new Preferences(user_config, "\r\n");
        }
        return userConfig;
    }

    /**
     * Проверка скрипта на ошибки с помощью ScriptInstance.validateScript, в случае ошибки
     * заполняет атрибуты rootNode для отображения.
     *
     * @param scr
     * @return
     */
    protected boolean validateScript(Script scr)
    {
        try
        {
            // On success the script is only checked and no attributes are set; on failure the
            // error position is written so the page can highlight it.
            ScriptInstance.validateScript(scr);
            return true;
        }
        catch (ScriptInstance.ValidationException e)
        {
            rootNode.setAttribute("validationError", e.getMessage());
            rootNode.setAttribute("validationErrorBeginLine", String.valueOf(e.getBeginLine()));
            rootNode.setAttribute("validationErrorBeginColumn", String.valueOf(e.getBeginColumn()));
            rootNode.setAttribute("validationErrorEndLine", String.valueOf(e.getEndLine()));
            rootNode.setAttribute("validationErrorEndColumn", String.valueOf(e.getEndColumn()));
            return false;
        }
    }

    protected void setDataForXslt() throws BGException
    {
    }

    protected void setDataToRequest() throws BGException
    {
    }

    /**
     * Задает данные для XSLT или для JSP в зависимости от режима вывода
     *
     * @throws BGException
     */
    protected void setData() throws BGException
    {
        // An unknown mode sets no data at all.
        switch (outputMode)
        {
            case OUTPUT_MODE_XSLT:
                // Для вывода ответа в формате xslt
                setDataForXslt();
                break;
            case OUTPUT_MODE_JSP:
            case OUTPUT_MODE_JSON:
                // Для вывода ответа в формате jsp или json
                setDataToRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Задает режим вывода, XSLT/JSP/JSON
     *
     * @param outputMode
     */
    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    /**
     * Преобразует одно однострочное значение сортировки в поле сортировки.
     *
     * @param sortOrder строка вида name:type[;name2:type2][...];
     * @param fieldNames имена полей с учетом регистра
     * @return лист с полями сортировки
     */
    protected List<String> getSortFields(String sortOrder, String[] fieldNames)
    {
        List<String> sortFields = new ArrayList<>();

        if(sortOrder != null)
        {
           for(String field: sortOrder.split(";"))
           {
              String[] tokens = field.split(":");

              // Only name:type pairs whose name exactly matches a field name, case-sensitively,
              // are kept, in input order. For "b:asc;x:desc;a" with fields {a,b} the result is
              // ["b:asc"].
              if(tokens.length == 2)
              {
                 for(String fieldName: fieldNames)
                 {
                    if(fieldName.equals(tokens[0]))
                    {
                       sortFields.add(field);
                       break;
                    }
                 }
              }
           }
        }

        return sortFields;
    }
}
