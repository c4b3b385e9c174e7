/*
 * Stores contract patterns in the contract_pattern table and turns a pattern's name template into
 * the title of a new contract. Each pattern row is joined with its module and service link rows
 * and parsed XML data. The result goes into a static map that every instance shares; construction
 * fills it once, and updateContractPattern and delete refill it. Title generation reads and
 * appends to a static list of recently issued titles, so numbering and duplicate checks also see
 * titles not yet stored as contracts. The static title methods are synchronized on the class, so
 * they use that list one call at a time.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.server.bean;

import seltevo.billing.server.contract.bean.ContractUtils;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractPatternNamedNumberDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractParameterData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Each instance works on the connection passed in, while the pattern cache and the recent-title
 * list are static and shared by all instances.
 */
public class ContractPatternDao
	extends AbstractIdDao<ContractPattern>
{
	/**
	 * Keys looked up in the titleParams map: the card value must be a Long and the series value a
	 * String.
	 */
	public static final String TITLE_PARAM_CARD = "card";
	public static final String TITLE_PARAM_CARD_SERIES = "card_series";

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Each entry holds a title and its creation time; getContractTitle prunes it, and callers can
	 * remove entries by title or clear it.
	 */
	private static List<ContractCreateInfo> lastTitles = new ArrayList<ContractCreateInfo>();

	/**
	 * Stays null until the first instance is built; reloadCache replaces it with a whole new map,
	 * never editing the old one.
	 */
	private static Map<Integer, ContractPattern> cache = null;

	public ContractPatternDao(Connection con)
	{
		super(con, 0, "contract_pattern");

		// Only the first constructed instance loads the cache; later instances reuse it until a
		// write reloads it.
		if (cache == null)
			reloadCache();
	}

	/**
	 * Получение шаблона. Возвращает копию шаблона! Если шаблон будет модифицирован, нужно после делать update!
	 * @param id
	 * @throws BGException
	 */
	public ContractPattern getPattern(int id)
		throws BGException
	{
		// The copy keeps caller edits out of the shared cache; a changed copy is stored only by
		// passing it to updateContractPattern.
		return optPattern(id).map(p -> p.copy()).orElse(null);
	}

	/**
	 * Получение шаблона договора из кеша.
	 * @param id
	 * @throws BGException
	 */
	public Optional<ContractPattern> optPattern(int id)
		throws BGException
	{
		// Hands out the cached object itself, so changing it changes what every other caller sees.
		return Optional.ofNullable(cache.get(id));
	}

	/**
	 * Возвращает список всех шаблонов (id и название), отсортированный по названию.
	 *
	 * @throws BGException
	 */
	public List<IdTitle> contractPatternTitles() throws BGException
	{
		// Reads the table directly rather than the cache, so rows written by setDataPattern or
		// other code are seen too; any failure is wrapped in BGException.
		ArrayList<IdTitle> titles = new ArrayList<>();

		final String query = "SELECT id, title FROM contract_pattern ORDER BY title";

		try (Statement st = con.createStatement())
    	{
			try (ResultSet rs = st.executeQuery(query))
    		{
    			while (rs.next())
				{
					titles.add(new IdTitle(rs.getInt(1), rs.getString(2)));
				}
    		}

    		return titles;
    	}
    	catch (Exception ex)
    	{
    		throw new BGException(ex);
    	}
	}

	/**
	 * Fills the pattern from the current row: XML first, then general attributes via
	 * deserializePattern, then columns. So the dtl column overrides the dtl attribute read from
	 * the XML.
	 */
	private void loadContractPattern(ContractPattern result, ResultSet rs)
		throws SQLException
	{
		PatternData patternData = parsePatternData(rs.getBytes("data"));
		result.setData(patternData.doc);
		deserializePattern(result);

		result.setId(rs.getInt("id"));
		result.setClosesumma(rs.getBigDecimal("closesumma"));
		result.setTariffPlanList(Utils.toList(rs.getString("tpid")));
		result.setGroups(rs.getLong("contract_groups"));
		result.setDaysToLive(rs.getInt("dtl"));
		result.setFc(rs.getInt("fc"));
		result.setMode(rs.getInt("mode"));
		result.setParamsGroupId(rs.getInt("pgid"));
		result.setTitle(rs.getString("title"));
		result.setTariffGroupList(Utils.toIntegerList(rs.getString("tgid")));
		result.setScriptList(Utils.toIntegerList(rs.getString("scrid")));
		result.setNamePattern(rs.getString("name_pattern"));
		result.setPatternId(rs.getInt("patid"));
		result.setDomainId(rs.getInt("domainId"));

		// Holds one detached module element per row of contract_pattern_modules; they are attached
		// to the document only at the end.
		List<Element> modules = new ArrayList<>();

		String query = "SELECT mid FROM contract_pattern_modules WHERE pid=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, result.getId());

			try (ResultSet rsModules = ps.executeQuery())
			{
				while (rsModules.next())
				{
					Element moduleElement = patternData.doc.createElement("module");
					moduleElement.setAttribute("mid", rsModules.getString(1));
					modules.add(moduleElement);
				}
			}
		}

		// The join supplies each service's module id; a service goes under the first module
		// element with the same mid, and one whose mid matches no module, or is null, is dropped.
		query = "SELECT sid, mid FROM contract_pattern_services LEFT JOIN service ON sid=id WHERE pid=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, result.getId());

			try (ResultSet rsServices = ps.executeQuery())
			{
				while (rsServices.next())
				{
					String mid = rsServices.getString(2);

					for (Element moduleElement : modules)
					{
						if (moduleElement.getAttribute("mid").equals(mid))
						{
							// addServices is created once per module and reused for its next
							// services.
							Element addServicesElement = XMLUtils.selectElement(moduleElement, "addServices");
							if (addServicesElement == null)
							{
								addServicesElement = XMLUtils.createElement(moduleElement, "addServices");
							}

							XMLUtils.createElement(addServicesElement, "item").setAttribute("sid", rsServices.getString(1));

							break;
						}
					}
				}
			}
		}

		// Module elements are kept only if the document already has a /data/modules element;
		// otherwise they are discarded.
		if (!modules.isEmpty())
		{
			Element modulesElement = XMLUtils.selectElement(patternData.doc, "/data/modules");

			if (modulesElement != null)
			{
				for (Element moduleElement : modules)
				{
					modulesElement.appendChild(moduleElement);
				}
			}
		}
	}

	/**
	 * Изменение шаблона.
	 *
	 * @param id
	 * @param pattern
	 */
	public void updateContractPattern(int id, ContractPattern pattern)
	{
		// An id below 1 means insert, using the MySQL INSERT ... SET form so both branches share
		// one column list.
		boolean insert = id < 1;

		try
		{
			String query = (insert ? "INSERT INTO " : "UPDATE ") +
			"contract_pattern SET title=?, closesumma=?, tpid=?, `contract_groups`=?, mode=?, pgid=?, fc=?, dtl=?, tgid=?, " +
			"scrid=?, name_pattern=?, data=?, patid=?, domainId=?" +
			(insert ? "" : " WHERE id=?");

			try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
			{
				// Rewrites the general element from the bean's fields before the document is
				// serialized, so the data column matches those fields.
				serializePattern(pattern);

				int index = 1;

				ps.setString(index++, pattern.getTitle());
				ps.setBigDecimal(index++, pattern.getClosesumma());
				ps.setString(index++, Utils.toString(pattern.getTariffPlanList()));
				ps.setLong(index++, 0);
				ps.setInt(index++, pattern.getMode());
				ps.setInt(index++, pattern.getParamsGroupId());
				ps.setInt(index++, pattern.getFc());
				ps.setInt(index++, pattern.getDaysToLive());
				ps.setString(index++, Utils.toString(pattern.getTariffGroupList()));
				ps.setString(index++, Utils.toString(pattern.getScriptList()));
				ps.setString(index++, pattern.getNamePattern());

				ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
				XMLUtils.serialize(pattern.getData(), bos, "UTF-8");
				ps.setBytes(index++, bos.toByteArray());

				ps.setInt(index++, pattern.getPatternId());
				ps.setInt(index++, pattern.getDomainId());

				if (!insert)
					ps.setInt(index++, id);

				if (logger.isDebugEnabled())
					logger.debug(ps.toString());

				ps.executeUpdate();

				// On insert the new key comes from the generated keys; on update the given id is
				// kept.
				pattern.setId(id > 0 ? id : ServerUtils.lastInsertId(ps));
			}

			// The pattern's service and module link rows are removed; after the reload below the
			// cached pattern gets no module elements from these tables.
			query = "DELETE FROM contract_pattern_services WHERE pid=?";
			try (PreparedStatement psDelete = con.prepareStatement(query))
			{
				psDelete.setInt(1, pattern.getId());
				psDelete.executeUpdate();
			}

			query = "DELETE FROM contract_pattern_modules WHERE pid=?";
			try (PreparedStatement psDelete = con.prepareStatement(query))
			{
				psDelete.setInt(1, pattern.getId());
				psDelete.executeUpdate();
			}
		}
		catch(Exception e)
		{
			logger.error("error updateContractPattern #" + id, e);
			// On failure the error is rethrown unchecked and the cache is not reloaded.
			throw new RuntimeException(e);
		}

		// Reloads every pattern so optPattern and the list methods see the saved row.
		reloadCache();
	}

	@Override
	public int delete(int patternId)
		throws BGException
	{
		try
		{
			String query = "DELETE FROM contract_pattern WHERE id=?";
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				ps.setInt(1, patternId);
				ps.executeUpdate();
			}

			query = "DELETE FROM contract_pattern_services WHERE pid=?";
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				ps.setInt(1, patternId);
				ps.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}

		reloadCache();

		// Returns 0 whatever number of rows was removed; the cache is reloaded only when both
		// deletes succeed.
		return 0;
	}

	/**
	 * Writes the pattern fields into a new general element under the document root. Any general
	 * element already present is removed first, so the document holds only one.
	 */
	private void serializePattern(ContractPattern pattern)
	{
		Element data = pattern.getData().getDocumentElement();

		Element oldGeneral;
		while ((oldGeneral = XMLUtils.selectElement(data, "general")) != null)
			data.removeChild(oldGeneral);

		Element general = data.getOwnerDocument().createElement("general");
		data.appendChild(general);

		general.setAttribute("status", "" + pattern.getStatus());
		general.setAttribute("dtl", "" + pattern.getDaysToLive());
		general.setAttribute("limitMode", pattern.getLimitMode());

		general.setAttribute("patternMode", pattern.getPatternMode());
		general.setAttribute("masterHandlerClass", pattern.getMasterHandlerClass());
		general.setAttribute("masterTariffMode", pattern.getMasterTariffMode());
		general.setAttribute("masterRequiredParameterIds", Utils.toString(pattern.getMasterRequiredParameterIds()));
		general.setAttribute("masterOptionalParameterIds", Utils.toString(pattern.getMasterOptionalParameterIds()));
		//TODO need to create method for using objects in pattern mastercontract mode
		if(Utils.notBlankString(pattern.getObjectString()))
		{
			Element objectsElem = data.getOwnerDocument().createElement("objects");
			general.appendChild(objectsElem);
			// The object string is comma-separated type:amount pairs, for example "3:2,5:1" gives
			// object elements type 3 amount 2 and type 5 amount 1; a pair without a colon makes
			// curObject[1] throw.
			String[] pairs = pattern.getObjectString().split(",");
			for (String pair : pairs)
			{
				String[] curObject = pair.split(":");
				Element objElement = objectsElem.getOwnerDocument().createElement("object");
				objectsElem.appendChild(objElement);
				objElement.setAttribute("type", curObject[0]);
				objElement.setAttribute("amount", curObject[1]);
			}
		}
	}

	/**
	 * Does nothing when there is no data or no general element, leaving the bean's fields as they
	 * were.
	 */
	private void deserializePattern(ContractPattern pattern)
	{
		if (pattern.getData() != null)
		{
			Element general = XMLUtils.selectElement(pattern.getData(), "//data/general");

			if (general != null)
			{
				// Any limitMode other than "on", including a missing one, becomes "off".
				pattern.setLimitMode("on".equals(general.getAttribute("limitMode")) ? "on" : "off");
				pattern.setStatus(Utils.parseInt(general.getAttribute("status")));
				pattern.setDaysToLive(Utils.parseInt(general.getAttribute("dtl")));

				// Missing attributes fall back to basic mode, an empty handler class,
				// noSelectTariff and empty parameter id sets.
				pattern.setPatternMode(XMLUtils.getAttribute(general, "patternMode", "basic"));
				pattern.setMasterHandlerClass(XMLUtils.getAttribute(general, "masterHandlerClass", ""));
				pattern.setMasterTariffMode(XMLUtils.getAttribute(general, "masterTariffMode", "noSelectTariff"));
				pattern.setMasterRequiredParameterIds(Utils.toIntegerSet(XMLUtils.getAttribute(general, "masterRequiredParameterIds", "")));
				pattern.setMasterOptionalParameterIds(Utils.toIntegerSet(XMLUtils.getAttribute(general, "masterOptionalParameterIds", "")));
			}
		}
	}

	/**
	 * Определяет заголовок создаваемого договора по шаблону, в зависимости от даты заключения.
	 * @param con
	 * @param pattern
	 * @param date
	 */
	public static String getContractTitle(Connection con, ContractPattern pattern, Date date)
		throws BGException
	{
		return getContractTitle(con, pattern, date, Collections.emptyMap());
	}

	/**
	 * Builds a title by replacing each ${...} placeholder, numbering from the largest existing
	 * match. Synchronized on the class with the other static title methods, so the recent-title
	 * list is read and extended by one call at a time.
	 */
	public static synchronized String getContractTitle(Connection con,  ContractPattern pattern, Date date, Map<String, Object> titleParams)
		throws BGException
	{
		String result = null;

		try (ContractPatternNamedNumberDao numberDao = new ContractPatternNamedNumberDao(con))
		{

		/**
		 * Очистка старых записей по лог. договорам.
		 */
		if (lastTitles.size() > 1000)
		{
			// Times are in seconds; once the list holds over 1000 entries, only those younger than
			// 1200 seconds are kept.
			long time = new Date().getTime() / 1000;
			lastTitles = lastTitles.stream().filter(s -> time - s.date.getTime() / 1000 < 1200).collect(Collectors.toList());
		}

		String namePattern = pattern.getNamePattern();

		String regexp = "^";
		Pattern p = Pattern.compile("\\$\\{([\\w_]+)([\\d]*)\\}");
		List<PatternPart> parts = new ArrayList<PatternPart>(3);

		// numberPosition is the 1-based capture group of the N placeholder in the regexp, or 0
		// when the template has no N part.
		int count,
			numberPosition = 0;
		String letter, format;

		// если шаблон имени не задан, но передан номер карты, используем шаблон K${card:00000}-${time:yy}
		if (Utils.isEmptyString(namePattern) && titleParams.containsKey(TITLE_PARAM_CARD))
		{
			// Example: card 123 with this template gives "K00123-" followed by the two-digit year.
			namePattern = "K${card:00000}-${time:yy}";
		}

		int pos = 0;
		int elementPos = 0;
		Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(namePattern);
		while (m.find())
		{
			elementPos++;

			// Literal text between placeholders is copied into the regexp unchanged.
			regexp += namePattern.substring(pos, m.start());
			pos = m.end();

			count = 0;
			letter = m.group(1);
			format = null;
			ContractPatternNamedNumber namedNumber = null;

			// "${NS<title>}" refers to a named counter; an unknown title throws a message
			// exception that reaches the caller.
			if (letter.startsWith("NS"))
			{
				String title = letter.substring(2);
				namedNumber = numberDao.getFromTitle(title);
				if (namedNumber != null)
				{
					count = namedNumber.getCountNumber();
					letter = "NS";
				}
				else
				{
					throw new BGMessageException("Именованный порядковый параметр шаблона имени договора -\"" + title
													 + "\" не обнаружен. Создайте такой, либо отредактируйте шаблон имени");
				}
			}
			else if (letter.matches("(.+):(.+)"))
			{
				Matcher m1 = Pattern.compile("(.+):(.+)").matcher(letter);
				if (m1.find())
				{
					// "${time:yy}" gives letter "time" and format "yy"; "${card:00000}" gives
					// letter "card" and format "00000".
					letter = m1.group(1);
					format = m1.group(2);
				}
				else
				{
					continue;
				}
			}
			else if (letter.matches("(.+)(\\d+)"))
			{
				Matcher m1 = Pattern.compile("(.+)(\\d+)").matcher(letter);
				if (m1.find())
				{
					// "${N5}" gives letter "N" and width 5, "${NR4}" letter "NR" and width 4; a
					// placeholder matching no branch, such as "${card}", keeps its whole text as
					// letter with no width or format.
					letter = m1.group(1);
					count = Utils.parseInt(m1.group(2), 0);
					if (letter.equals("N"))
					{
						numberPosition = elementPos;
					}
				}
				else
				{
					continue;
				}
			}

			// Each placeholder adds one group: exactly count digits when a width is known, else
			// word characters including Cyrillic letters. Example: "A-${N5}/${Y2}" gives
			// "^A-([0-9]{5})/([0-9]{2})$" with numberPosition 1.
			regexp += count > 0 ? "([0-9]{" + count + "})" : "([0-9a-zA-Z" + '\u0430' + "-" + '\u044f' + '\u0410' + "-" + '\u042f' + "_]+)";

			parts.add(new PatternPart(letter, count, format, namedNumber));
		}

		regexp += namePattern.substring(pos) + "$";

		long lastNumber = 0;

		// Only an N part needs the scan: the largest value in its group is looked for among recent
		// titles and then among stored contract titles, for example existing "A-00007/24" sets
		// lastNumber to 7.
		if (numberPosition > 0)
		{
			p = Pattern.compile(regexp);

			try
			{
				lastNumber = 0;

				final String reg = regexp;

				// A failure while scanning recent titles is only logged; the database scan below
				// still runs.
				for (final ContractCreateInfo n : lastTitles.stream().filter(s ->
				{
					return s.title != null ? s.title.matches(reg) : false;
				}).collect(Collectors.toList()))
				{
					m = p.matcher(n.title);
					if (m.find())
					{
						final long number = Utils.parseLong(m.group(numberPosition), 0);

						if (number > lastNumber)
							lastNumber = number;
					}
				}
			}
			catch (Exception e)
			{
				logger.error(e.getMessage(), e);
			}

			PreparedStatement ps = null;
			ResultSet rs = null;

			// BINARY on both sides makes MySQL compare bytes, so the match is case-sensitive, as
			// in the Java regexp.
			ps = con.prepareStatement(
				"SELECT title FROM contract " + "WHERE CAST(`title` AS BINARY) REGEXP BINARY ?");
			ps.setString(1, regexp);

			rs = ps.executeQuery();

			while (rs.next())
			{
				m = p.matcher(rs.getString(1));
				if (m.find())
				{
					long number = Utils.parseLong(m.group(numberPosition), 0);

					if (number > lastNumber)
					{
						lastNumber = number;
					}
				}
			}

			rs.close();
			ps.close();
		}

		result = namePattern;

		//NS - параметры порядкового общего номера по времени
		//N - последовательность, начиная с 1 на каждый следующий календарный период
		//Y - год
		//Последним обрабатываем NR - последовательная нумерация с учетом уже созданных договоров с этим шаблоном. Т.е.
		//во время разбора ситуация максимум как N, а после обработан, созданные с этим же шаблоном и в результат встаем
		//цифру на 1 больше, чем максимальная найденная.
		Collections.sort(parts);

		PatternPart NRpart = null;

		for (PatternPart pp : parts)
		{
			switch (pp.letter)
			{
				case "NS":
					int i = 0;
					// The zeros set the minimum width: width 5 and value 42 give "00042", and
					// larger values keep all their digits.
					DecimalFormat dfNS = new DecimalFormat("############" + Utils.multiLetter("0", pp.count));

					// True when at most one placeholder remains, so the title is complete once
					// this NS value is filled in and can be checked against real titles.
					boolean isLastNS = result.indexOf("${") == result.lastIndexOf("${");

					String locResult;

					do
					{
						// Each try takes the counter's next index, so skipped values are consumed;
						// retries stop after 5000 attempts or the first free title.
						locResult = result.replaceAll(pp.getFullString(), dfNS.format(numberDao.getNextNamedNumberIndex(pp.namedNumber.getTitle())));
					}
					while (isLastNS && isContractTitleDuplicated(locResult, false, -1, con) && ++i < 5000);

					result = locResult;
					break;
				case "N":
					DecimalFormat df = new DecimalFormat("############" + Utils.multiLetter("0", pp.count));
					// Each N part takes the next number after the largest found, so "A-00007/24"
					// leads to "00008".
					result = result.replaceAll(pp.getFullString(), df.format(++lastNumber));
					break;
				case "NR":
					NRpart = pp;
					break;
				case "Y":
					DateFormat dfY = new SimpleDateFormat(pp.count == 2 ? "yy" : "yyyy");
					result = result.replaceAll(pp.getFullString(), dfY.format(date.getTime()));
					break;
				case "card_login":
				case "card":
					// A value of another type makes this cast fail; the error is logged and null
					// is returned.
					Long login = (Long)titleParams.get(TITLE_PARAM_CARD);
					if (login != null)
					{
						if (pp.count <= 0 && !Utils.notEmptyString(pp.format))
						{
							result = result.replaceAll(pp.getFullString(), String.valueOf(login));
						}
						else
						{
							// A width gives zero padding of that length, otherwise the format
							// after the colon is the DecimalFormat pattern; without either the
							// plain number is used.
							DecimalFormat dfC = new DecimalFormat(pp.count > 0 ? Utils.multiLetter("0", pp.count) : pp.format);
							result = result.replaceAll(pp.getFullString(), dfC.format(login));
						}
					}
					else
					{
						result = result.replaceAll(pp.getFullString(), "0");
					}
					break;
				case TITLE_PARAM_CARD_SERIES:
					String serial = (String)titleParams.get(TITLE_PARAM_CARD_SERIES);
					result = result.replaceAll(pp.getFullString(), serial != null ? serial : "0");
					break;
				case "time":
					String s;
					// The search string is built before a default format is stored, so it still
					// matches "${time}" as written in the template.
					String fullTime = pp.getFullString();

					if(Utils.isEmptyString(pp.format))
					{
						s = "yy";
						// The default "yy" is also stored back into the part.
						pp.format = "yy";
					}
					else
					{
						s = pp.format;
					}
					SimpleDateFormat dfT = new SimpleDateFormat(s);
					result = result.replaceAll(fullTime, dfT.format(date.getTime()));
					break;
				default:
					break;
			}
		}

		// NR is filled only after all other placeholders, since its search uses the finished
		// prefix and suffix. Example: "A-${NR4}-B" with stored "A-0007-B" yields "A-0008-B".
		if (NRpart != null)
		{
			DecimalFormat df = new DecimalFormat(Utils.multiLetter("0", NRpart.count));

			int lastCurNumber = getLastContractWithPattern(result, NRpart.count, con);

			result = result.replaceAll(NRpart.getFullString(), df.format(lastCurNumber));
		}

		} catch (Exception e) {
			// Message exceptions go back to the caller with their text; any other error is only
			// logged and null is returned.
			if (e instanceof BGMessageException) {
				// Message exceptions reach the caller with just their text; any other error is
				// logged and the result becomes null.
				throw new BGMessageException(e.getMessage());
			} else {
				logger.error(e.getMessage(), e);
				result = null;
			}
		}

		if (Utils.notBlankString(result))
		{
			// Recording the title lets the next call number past it and see it as a duplicate
			// before the contract row exists.
			lastTitles.add(new ContractCreateInfo(result));
		}

		return result;
	}

	/**
	 * Возвращает true если договор с переданным названием уже существует.
	 * @param title
	 * @param add
	 * @param notVerifyContractId ID договора, наименование которого не надо проверять.
	 * @param con
	 */
	public synchronized static boolean isContractTitleDuplicated(String title, boolean add, int notVerifyContractId, Connection con)
	{
		if (title == null)
		{
			return false;
		}

		try (ContractDao contractDao = new ContractDao(con, 0))
		{
			// A false answer from this check means the title is already used by another stored
			// contract.
			if (!contractDao.checkContractTitleOnDublication(title, notVerifyContractId))
			{
				return true;
			}

			for (ContractCreateInfo createData : lastTitles)
			{
				if (createData.title.equals(title))
				{
					// A recent title counts as taken unless notVerifyContractId is positive and
					// that contract is missing or already has this title; then the loop stops and
					// the method goes on to return false.
					Contract contract = contractDao.get(notVerifyContractId);

					// Если не передан notVerifyContractId, то такой договор уже существует
					if (notVerifyContractId > 0 && (contract == null || contract.getTitle().equals(title)))
					{
						break;
					}

					return true;
				}
			}
		}
		catch (BGException e)
		{
			// Lookup errors are logged and the title is treated as free.
			logger.error(e.getMessage(), e);
		}

		// The title is added to the recent list only when it was found free.
		if (add)
		{
			lastTitles.add(new ContractCreateInfo(title));
		}

		return false;
	}

	/**
	 * Удаляет название договора из списка созданных договоров.
	 * @param contractId
	 * @param con
	 */
	public synchronized static void removeContractTitleFromLastTitles(int contractId, Connection con)
	{
		// The title is taken from the stored contract, then removed as in the method below.
		removeContractTitleFromLastTitles(new ContractUtils(con).getContractTitle(contractId, false));
	}

	/**
	 * Удаляет название договора из списка созданных договоров.
	 * @param title
	 */
	public synchronized static void removeContractTitleFromLastTitles(String title)
	{
		if (title == null)
		{
			return;
		}

		for (ContractCreateInfo createData : lastTitles)
		{
			if (createData.title.equals(title))
			{
				// Only the first matching entry is removed; returning right after removal ends the
				// iteration before the list is walked again.
				lastTitles.remove(createData);
				return;
			}
		}
	}

	public synchronized static void removeLastTitles()
	{
		// Clears the list for every caller, so numbering and duplicate checks rely only on stored
		// contracts afterwards.
		lastTitles.clear();
	}

	/**
	 * Список шаблонов с данными.
	 */
	public Map<Integer, Document> getListPatternData()
	{
		// Reads the table, not the cache; rows with null or empty data are left out, and on an SQL
		// error the rows read so far are returned.
		Map<Integer, Document> map;

		map = new HashMap<>();

		try (PreparedStatement ps = con.prepareStatement("SELECT id, data FROM contract_pattern"))
		{
			ResultSet rs = ps.executeQuery();

			byte[] data;

			while (rs.next())
			{
				data = rs.getBytes("data");
				if (data != null && data.length > 0)
					map.put(rs.getInt("id"), XMLUtils.parseDocument(data));
			}
		}
		catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
		}

		return map;
	}

	/**
	 * Список названий шаблонов.
	 */
	public List<IdTitle> getPatternTitleList()
	{
		List<IdTitle> list;

		// Same query as contractPatternTitles, but SQL errors are logged and the list read so far
		// is returned instead of throwing.
		list = new ArrayList<>();

		try (PreparedStatement ps = con.prepareStatement("SELECT id, title FROM contract_pattern ORDER BY title"))
		{
			ResultSet rs = ps.executeQuery();

			while (rs.next())
			{
				list.add(new IdTitle(rs.getInt(1), rs.getString(2)));
			}
		}
		catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
		}

		return list;
	}

	/**
	 * Обновление данных шаблона.
	 * @param idPattern
	 * @param data
	 */
	public void setDataPattern(int idPattern, Document data)
	{
		// Only the data column changes and the cache is not reloaded; errors are logged and not
		// rethrown.
		try (PreparedStatement ps = con.prepareStatement("UPDATE contract_pattern SET data=? WHERE id=" + idPattern))
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);

			XMLUtils.serialize(data, bos, "UTF-8");

			ps.setBytes(1, bos.toByteArray());
			ps.executeUpdate();
		}
		catch (SQLException | BGException e)
		{
			logger.error("error save/serialize data pattern #" + idPattern, e);
		}
	}

	/**
	 * Соответствие номера группы параметра количеству шаблонов, которые её используют.
	 */
	public Map<Integer, Integer> getPatternParameterGroupCountMap()
		throws BGException
	{
		// Maps each pgid to the number of patterns using it, for example two patterns with pgid 3
		// give 3 -> 2.
		Map<Integer, Integer> map = new HashMap<>();

		try
		{
			try (PreparedStatement ps = con.prepareStatement("SELECT pgid, COUNT(*) FROM contract_pattern GROUP BY pgid"))
			{
				ResultSet rs = ps.executeQuery();

				while (rs.next())
				{
					map.put(rs.getInt(1), rs.getInt(2));
				}
			}
		}
		catch (SQLException ex)
		{
			throw new BGException(ex);
		}

		return map;
	}

	public List<ContractPatternInfo> getContractPatternList(Set<Integer> domainIds)
		throws BGException
	{
		List<ContractPatternInfo> patterns = new ArrayList<>();

		// Reads from the cache, so patterns saved without updateContractPattern or delete are not
		// seen until the cache is reloaded.
		Map<Integer, ContractPattern> map = cache;
		for(ContractPattern pattern : map.values())
		{
			int domainId = pattern.getDomainId();
			// A pattern with domainId 0 or below is always listed, and a null or empty domainIds
			// set lets every pattern through.
			if (domainId > 0 && Utils.notEmptyCollection(domainIds) && domainIds.contains(domainId) == false)
				continue;

			List<String> masterStep = null;

			// Master mode lists its wizard steps: START, PARAM, TARIFF only for the two
			// tariff-selection modes, then CREATE; other modes get null.
			if("master".equals(pattern.getPatternMode()))
			{
				masterStep = new ArrayList<>();
				masterStep.add("START");
				masterStep.add("PARAM");

				if("selectTariffFromGroup".equals(pattern.getMasterTariffMode()) || "selectTariffFromList".equals(pattern.getMasterTariffMode()))
				{
					masterStep.add("TARIFF");
				}

				masterStep.add("CREATE");
			}

			patterns.add(ContractPatternInfo.builder()
							.setId(pattern.getId())
							.setTitle(pattern.getTitle())
							.setPatternMode(pattern.getPatternMode())
							.setMasterStep(masterStep)
							.setTitlePattern(pattern.getNamePattern())
							.build());
		}

		patterns.sort(Comparator.comparing(IdTitle::getTitle));

		return patterns;
	}

	/**
	 * Возвращает номер, на единицу больший максимального номера среди договоров, созданных по переданному шаблону.
	 * @throws SQLException
	 */
	private static int getLastContractWithPattern(String currentTitle, int numsCount, Connection con)
		throws SQLException
	{
		int result = 0;

		// Splits the title around "${NR<width>}" into prefix and suffix; both blank returns 0.
		Pattern nrPattern = Pattern.compile("([\\S\\s]*)\\$\\{NR" + numsCount + "\\}([\\S\\s]*)");
		String partone = null;
		String parttwo = null;

		Matcher m = nrPattern.matcher(currentTitle);
		if (m.find())
		{
			partone = m.group(1);
			parttwo = m.group(2);
		}

		if (Utils.isBlankString(partone) && Utils.isBlankString(parttwo))
		{
			return result;
		}

		// Example: "A-${NR4}" gives prefix "A-", query "A-%" and pattern "A-(\d{4})"; titles
		// "A-0003" and "A-0010" lead to 11.
		Pattern takeNumPat = Pattern.compile(partone + "(\\d{" + numsCount + "})" + parttwo);

		String query = "SELECT title FROM contract WHERE title LIKE ?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;

			ps.setString(index++, partone + "%" + parttwo);

			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					try
					{
						Matcher takeNum = takeNumPat.matcher(rs.getString(1));

						if (takeNum.find())
						{
							int number = Utils.parseInt(takeNum.group(1));

							if (number > result)
							{
								result = number;
							}
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		// Returns one more than the largest number found, so 1 when no stored title matches.
		return result + 1;
	}

	public List<ContractParameterData> contractParameterDataList(int contractPatternId)
		throws BGException
	{
		List<ContractParameterData> list = new ArrayList<>();
		// An unknown pattern id gives an empty list.
		ContractPattern contractPattern = cache.get(contractPatternId);

		if (contractPattern != null)
		{
			ServerContext context = (ServerContext)ServerContext.get();

			for (ContractParameterGroupAttr attr : context.getService(ContractParameterService.class, 0).contractParameterGroupAttrList())
			{
				ContractParameterData data =  new ContractParameterData();

				// Attributes follow the service's order; required ones are flagged, optional ones
				// are kept unflagged, and the rest are skipped.
				if (contractPattern.getMasterRequiredParameterIds().contains(attr.getId()))
				{
					data.setRequired(true);
				}
				else if (!contractPattern.getMasterOptionalParameterIds().contains(attr.getId()))
				{
					continue;
				}

				data.setId(attr.getId());
				data.setTitle(attr.getTitle());
				// The attribute type must map to an EntitySpecAttrType, otherwise get() throws.
				data.setType(EntitySpecAttrType.optEntitySpecAttrType(attr.getType()).get());
				list.add(data);
			}
		}

		return list;
	}

	private PatternData parsePatternData(byte[] bytes)
	{
		PatternData patternData = new PatternData();

		// Null or empty bytes give a new empty document, so callers always get a document to
		// attach elements to.
		patternData.doc = bytes != null && bytes.length > 0 ? XMLUtils.parseDocument(bytes) : XMLUtils.newDocument();
		patternData.patternMode = "basic";

		if (patternData.doc != null)
		{
			Element general = XMLUtils.selectElement(patternData.doc, "//data/general");
			if (general != null)
			{
				patternData.patternMode = XMLUtils.getAttribute(general, "patternMode", "basic");
				patternData.masterHandlerClass = XMLUtils.getAttribute(general, "masterHandlerClass", "");
				patternData.masterRequiredParameterIds = Utils.toIntegerSet(XMLUtils.getAttribute(general, "masterRequiredParameterIds", ""));
				patternData.masterOptionalParameterIds = Utils.toIntegerSet(XMLUtils.getAttribute(general, "masterOptionalParameterIds", ""));
			}
		}

		return patternData;
	}

	/**
	 * Builds a fresh map from every row using this instance's connection and swaps it in only
	 * after all rows load; on error it logs and keeps the previous map, or null if none was
	 * loaded.
	 */
	private void reloadCache()
	{
		Map<Integer, ContractPattern> map = new HashMap<>();

		//language=SQL
		String query = "SELECT * FROM contract_pattern";

		try (PreparedStatement ps = con.prepareStatement(query))
		{
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ContractPattern result = new ContractPattern();
					loadContractPattern(result, rs);
					map.put(result.getId(), result);
				}

				cache = map;
			}
		}
		catch(Exception ex)
		{
			logger.error(ex);
		}
	}

	/**
	 * Holds the parsed data document and the general attributes read from it.
	 */
	class PatternData
	{
		Document doc;
		String patternMode;
		String masterHandlerClass;
		Set<Integer> masterRequiredParameterIds;
		Set<Integer> masterOptionalParameterIds;
	}

	/**
	 * One parsed placeholder: its letter, digit width, text after a colon, and the named counter
	 * for NS parts.
	 */
	private static class PatternPart implements Comparable<PatternPart>
	{
		public String letter;
		public String format;
		public int count;
		public ContractPatternNamedNumber namedNumber;

		public PatternPart(String letter, int count, String format, ContractPatternNamedNumber namedNumber)
		{
			this.letter = letter;
			this.count = count;
			this.format = format;
			this.namedNumber = namedNumber;
		}

		/**
		 * Rebuilds the placeholder as a regular expression with $, { and } escaped, for example
		 * "\$\{N5\}", "\$\{time:yy\}" or "\$\{NS\}" followed by the counter title.
		 */
		public String getFullString()
		{
			StringBuffer result = new StringBuffer(10);

			result.append("\\$\\{");
			result.append(letter);

			if (namedNumber != null)
			{
				result.append(namedNumber.getTitle());
			}
			else
			{
				if (format != null)
					result.append(":").append(format);

				if (count != 0)
					result.append(count);
			}

			result.append("\\}");

			return result.toString();
		}

		@Override
		public int compareTo(PatternPart o)
		{
			// Two NS parts compare equal, an NS part ranks after a non-NS part, and every other
			// pair returns -1.
			if (namedNumber != null && o.namedNumber != null)
			{
				return 0;
			}

			if (namedNumber != null && o.namedNumber == null)
			{
				return 1;
			}

			return -1;
		}
	}

	@Override
	protected ContractPattern getFromRS(ResultSet rs) throws SQLException, BGException {
		return null;
	}

	@Override
	protected void updateImpl(ContractPattern b) throws BGException, SQLException {
	}
}
