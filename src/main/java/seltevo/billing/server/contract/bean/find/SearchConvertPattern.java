/*
 * Rewrites a search value with regex rules of the form regex=>template, several joined by "||".
 * getPatterns parses such a string into instances, dropping unparsable rules. convert applies the
 * first rule whose regex is found in the value, filling $0–$5 in its template from the match. The
 * static toString writes the rules back in the same text form.
 */
package seltevo.billing.server.contract.bean.find;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

public class SearchConvertPattern
{
	private static final Logger log = LogManager.getLogger();

	private static final Pattern placeholder0 = Pattern.compile("\\$0");
	private static final Pattern placeholder1 = Pattern.compile("\\$1");
	private static final Pattern placeholder2 = Pattern.compile("\\$2");
	private static final Pattern placeholder3 = Pattern.compile("\\$3");
	private static final Pattern placeholder4 = Pattern.compile("\\$4");
	private static final Pattern placeholder5 = Pattern.compile("\\$5");

	private static final Pattern pArrow = Pattern.compile("=>");
	private static final Pattern pOr = Pattern.compile("\\|\\|");

	private final Pattern pattern;
	private final String replace;

	public SearchConvertPattern(String param)
	{
		Pattern pattern = null;
		String replace = null;

		if (param != null)
		{
			// Splits at the first "=>" only, so the template may itself contain "=>". Text without
			// "=>" has no second part, and that failure, like an invalid regex, leaves pattern and
			// replace null.
			String[] params = pArrow.split(param, 2);
			try
			{
				pattern = Pattern.compile(params[0]);
				replace = params[1];
			}
			catch (Exception e)
			{
				pattern = null;
				replace = null;
				e.printStackTrace();
				log.warn("SearchContract: Can't parse param: " + param);
			}
		}

		this.pattern = pattern;
		this.replace = replace;
	}

	public static final SearchConvertPattern[] getPatterns(String patterns)
	{
		if (Utils.notEmptyString(patterns))
		{
			// Rules without a usable pattern are dropped; input rejected by Utils.notEmptyString
			// yields null, not an empty array.
			String[] pt = pOr.split(patterns);
			List<SearchConvertPattern> result = new ArrayList<SearchConvertPattern>(pt.length);
			for (String p : pt)
			{
				SearchConvertPattern s = new SearchConvertPattern(p);
				if (s.pattern != null)
				{
					result.add(s);
				}
			}

			return result.toArray(new SearchConvertPattern[result.size()]);
		}
		else
		{
			return null;
		}
	}

	@Override
	public String toString()
	{
		return (pattern != null) ? pattern.pattern() + "=>" + replace : "";
	}

	/**
	 * Joins rules with "||", the separator getPatterns splits on; a null array gives an empty
	 * string.
	 */
	public static String toString(SearchConvertPattern[] ps)
	{
		if (ps != null)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ps.length; i++)
			{
				if (i != 0)
				{
					sb.append("||");
				}
				sb.append(ps[i].toString());
			}

			return sb.toString();
		}

		return "";
	}

	private static String literal(String group)
	{
		// quoteReplacement makes $ and \ in captured text literal; a group that took no part in
		// the match yields an empty string.
		return (group != null) ? Matcher.quoteReplacement(group) : "";
	}

	public static String convert(String number, final SearchConvertPattern[] patterns)
	{

		for (SearchConvertPattern pattern : patterns)
		{
			if (pattern.replace != null)
			{
				Matcher m = pattern.pattern.matcher(number);
				if (m.find())
				{
					// The whole template replaces the value, so rule (\d+)-(\d+)=>$2$1 turns 12-34
					// into 3412. With no groups, $0 gets the whole match; with 1–5 groups, $0
					// stays as written. With more than 5 groups, the template is returned with no
					// substitution.
					number = pattern.replace;
					// groups are substituted from the highest down, falling through
					switch (m.groupCount())
					{
						case 0:
						{
							number = placeholder0.matcher(number).replaceAll(literal(m.group()));
							break;
						}
						case 5:
						{
							number = placeholder5.matcher(number).replaceAll(literal(m.group(5)));
						}
						case 4:
						{
							number = placeholder4.matcher(number).replaceAll(literal(m.group(4)));
						}
						case 3:
						{
							number = placeholder3.matcher(number).replaceAll(literal(m.group(3)));
						}
						case 2:
						{
							number = placeholder2.matcher(number).replaceAll(literal(m.group(2)));
						}
						case 1:
						{
							number = placeholder1.matcher(number).replaceAll(literal(m.group(1)));
							break;
						}
					}

					return number;
				}
			}
		}

		// If no rule matches, the value comes back unchanged.
		return number;
	}
}
