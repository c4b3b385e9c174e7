/*
 * Registry and driver for configured contract searches. The static block fills a name-to-strategy
 * map from built-in classes and from classes declared by installed modules. loadSearchContracts
 * turns numbered request parameters into SearchContract entries bound to those strategies, and
 * findContract runs each entry against one token of the input. Results are combined as a union in
 * "or" mode or as an intersection in "and" mode. The map is written only during class
 * initialization and only read afterwards.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class SearchContracts
{
	private static final Logger log = LogManager.getLogger();

	private static final Map<String, SearchContractModule> searchContractMap;
	private static final SearchContractModule empty;
	public final SearchContract[] searchContracts;
	private final boolean and;

	/**
	 * A later put under the same name replaces an earlier one, so an installed module can override
	 * a built-in strategy by reporting the same name.
	 */
	static
	{
		searchContractMap = new HashMap<String, SearchContractModule>();
		empty = new SearchContractModuleEmpty();

		try
		{
			SearchContractModule search = empty;
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractByTitle();
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractById();
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractByComment();
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractByParameter();
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractByLogin();
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractByPhone();
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractByEmail();
			searchContractMap.put(search.getName().intern(), search);

			search = new SearchContractByAddress();
			searchContractMap.put(search.getName().intern(), search);

			// Each installed module may declare, under this class's name, search elements whose
			// class attribute names a SearchContractModule with a public no-argument constructor;
			// objects of other types are skipped silently.
			final List<BGInstalledModule> moduleList = ModuleCache.getInstance().getInstalledModulesList();
			for (final BGInstalledModule module : moduleList)
			{
				final Map<String, Element> extensionMap = module.getServerExtensionMap();
				if (extensionMap != null)
				{
					if (extensionMap.containsKey(SearchContracts.class.getName()))
					{
						for (final Element elem : XMLUtils.selectElements(extensionMap.get(SearchContracts.class.getName()), "search"))
						{
							final String className = elem.getAttribute("class");
							try
							{
								final Object comp = Class.forName(className).getConstructor().newInstance();
								if (comp instanceof SearchContractModule)
								{
									search = (SearchContractModule) comp;
									searchContractMap.put(search.getName().intern(), search);
								}
							}
							catch (Exception e)
							{
								// Only this one extension class is skipped; the loop continues
								// with the next element.
								log.error("Объект класса поиска для модуля " + module.getName() + " не может быть создан");
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure outside the per-class try ends registration early, but the strategies
			// already in the map stay usable.
			log.error(e.getMessage(), e);
		}
	}

	public SearchContracts(Map<String, String> params)
	{
		SearchContract[] searchContracts = loadSearchContracts(params);
		// Only the exact, case-sensitive value "and" selects intersection; a missing or different
		// mode means union.
		boolean and = "and".equals(params.get("mode"));

		this.searchContracts = searchContracts;
		this.and = and;
	}

	/**
	 * Each search takes the token at its 1-based pos; searches whose pos exceeds the token count
	 * are skipped, as are searches with pos 0. If a search fails, an empty list is returned.
	 */
	public final List<Contract> findContract(final Connection con, final Calendar date, final String[] tokens, final StringBuilder report)
	{
		List<Contract> result = new ArrayList<Contract>();
		try
		{
			String param;
			boolean first = true;
			for (SearchContract s : searchContracts)
			{
				if (s.pos > 0 && s.pos <= tokens.length)
				{
					param = tokens[s.pos - 1];
					List<Contract> subResult = s.findContract(con, param, date, report);

					// если поиск И
					if (and)
					{
						// если результат по подпоиску нулевой, то возвращаем
						// результат - пустой список
						if (subResult.size() == 0)
						{
							return Collections.emptyList();
						}

						// первый цикл - берём весь подрезультат
						if (first)
						{
							result.addAll(subResult);
						}
						else
						{ // не первый цикл

							// оставляем в результирущем списке только те
							// договора, что есть в подрезульате
							Set<Contract> forRemove = new HashSet<Contract>();
							// Membership uses List.contains, so which contracts survive depends on
							// Contract.equals. An intersection that becomes empty does not stop
							// the loop; later searches still run.
							for (Contract contract : result)
							{
								if (!subResult.contains(contract))
								{
									forRemove.add(contract);
								}
							}
							result.removeAll(forRemove);
						}
					}
					else
					{// если поиск ИЛИ, просто добавляем все договора
						// Results are concatenated without removing repeats, so a contract appears
						// once per search that found it.
						result.addAll(subResult);
					}

					// first is cleared only after a search actually runs, so skipped entries do
					// not supply the starting set.
					first = false;
				}
			}
			return result;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = Collections.emptyList();
		}
		return result;
	}

	public boolean isAndSearch()
	{
		return and;
	}

	/**
	 * Reads entries keyed 1.type, 2.type and so on, stopping at the first missing index; with keys
	 * 1.type and 3.type only the first entry is loaded. Missing pid, mid and pos default to 0 and
	 * regime to 1.
	 */
	public static SearchContract[] loadSearchContracts(Map<String, String> params)
	{
		List<SearchContract> result = new ArrayList<SearchContract>();
		int i = 1;
		String mode;
		while ((mode = params.get(i + ".type")) != null)
		{
			int pid = Utils.parseInt(params.get(i + ".pid"), 0);
			int mid = Utils.parseInt(params.get(i + ".mid"), 0);
			int pos = Utils.parseInt(params.get(i + ".pos"), 0);
			int regime = Utils.parseInt(params.get(i + ".regime"), 1);

			String replace = params.get(i + ".replace");
			String groupsStr = params.get(i + ".groups");
			// An absent groups value gives mask 0, which applies no group filter.
			long groups = groupsStr != null ? Utils.enumToMask(groupsStr) : 0;
			String patternTitle = params.get(i + ".pattern");
			// Only the value 1 turns the contract period check off; the flag is inverted when
			// passed to SearchContract.
			boolean noContractPeriodCheck = Utils.parseInt(params.get(i + ".no.contract.period.check")) == 1;
			SearchContractModule search;
			// Regime 0 disables the entry by giving it the empty strategy, whatever its type.
			if (regime == 0)
			{
				search = empty;
			}
			else
			{
				search = getSearchContractModule(mode);
			}

			// When getPatterns rejects the replace value, the entry gets null instead of an empty
			// array.
			SearchConvertPattern[] conv = SearchConvertPattern.getPatterns(replace);
			SearchContract s = new SearchContract(search, mid, pid, pos, conv, regime, groups, patternTitle, !noContractPeriodCheck);

			result.add(s);

			i++;
		}
		SearchContract[] ar = new SearchContract[result.size()];
		return result.toArray(ar);
	}

	/**
	 * Unknown names are logged and fall back to the empty strategy, so a misconfigured search
	 * finds nothing instead of failing.
	 */
	public static SearchContractModule getSearchContractModule(String mode)
	{
		SearchContractModule result;
		if ((result = searchContractMap.get(mode)) != null)
		{
			return result;
		}
		log.warn("SearchContract: can't find search mode: '" + mode + "'");
		return empty;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(50);
		sb.append("mode= " + ((and) ? "and\n" : "or\n"));
		for (SearchContract s : searchContracts)
		{
			sb.append(s.toString());
			sb.append("\n\n");
		}
		return sb.toString();
	}

}
