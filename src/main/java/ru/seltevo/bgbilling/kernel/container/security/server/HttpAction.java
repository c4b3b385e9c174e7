/*
 * Builds, from an XML action element's "mask" attribute, a list of parameter name/value pairs and
 * checks whether an HTTP request, or a map of request parameters, carries every pair. The two
 * isCoincide overloads share the same logic and differ only in where the parameter values come
 * from. ModuleInfo runs them over a module's actions to pick the first one that matches.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Action matched against request parameters. The "mask" attribute holds
 * name=value pairs separated by ';', a value prefixed with "R:" is a regular expression.
 */
class HttpAction extends ModuleAction{

	private final class ParamPair{
		final String name;
		final String value;
		final Pattern pattern;

		public ParamPair(String name, String value) {
			super();
			this.name = name;
			this.value = value;
			// A value starting with "R:" is also compiled as a regex from the rest, so "R:\d+"
			// compiles "\d+". The literal value is still kept for the equality test.
			this.pattern = value.startsWith("R:") ? Pattern.compile(value.substring(2)) : null;
		}
	}

	private List<ParamPair> paramPairs = new ArrayList<>(4);

	public HttpAction(Element description) {
		super(description);
		StringTokenizer st = new StringTokenizer(description.getAttribute("mask"), ";");

		while(st.hasMoreTokens()){
			String token = st.nextToken();
			// A limit of 2 splits at the first '=' only, so "a=b=c" gives name "a" and value
			// "b=c". A token with no '=' makes the next line throw.
			String[] param_value = token.split("=", 2);

			ParamPair pair = new ParamPair(param_value[0], param_value[1]);
			paramPairs.add(pair);
		}
	}

	public boolean isCoincide(HttpServletRequest request){
		// An empty mask yields no pairs, so such an action never matches. Otherwise every pair
		// must match, and the loop stops at the first failure.
		boolean result = paramPairs.size() > 0;

		for(ParamPair pair : paramPairs){
			String value = request.getParameter(pair.name);

			if(value != null){
				if(pair.name.equals("action")){
					// For the "action" parameter only the first letter is uppercased before
					// comparing, so "contract" in the request matches a mask value "Contract".
					value = value.substring(0, 1).toUpperCase() + value.substring(1);
				}
			}

			// A missing parameter fails the pair. A present one passes by exact equality or, for
			// "R:" values, by a full regex match.
			result = value != null && (value.equals(pair.value) || (pair.pattern != null && pair.pattern.matcher(value).matches()));

			if(!result){
				break;
			}
		}

		return result;
	}

	public boolean isCoincide(Map<String, String> requestMap){
		boolean result = paramPairs.size() > 0;

		for(ParamPair pair : paramPairs){
			String value = requestMap.get(pair.name);

			if(value != null){
				if(pair.name.equals("action")){
					value = value.substring(0, 1).toUpperCase() + value.substring(1);
				}
			}

			result = value != null && (value.equals(pair.value) || (pair.pattern != null && pair.pattern.matcher(value).matches()));

			if(!result){
				break;
			}
		}

		return result;
	}
}
