/*
 * Parses a time-type rule string and tells whether a moment falls inside it. The string is split
 * on "#" into periods; each period is an optional "from-to" range of dd.MM.yyyy dates, then ">",
 * then a "%"-separated list of TimeLimits. The set accepts a moment if any period does, and a
 * period accepts it when the date lies within its range and one of its TimeLimits accepts the
 * calendar.
 */
package seltevo.billing.server.tariff.bean;

import seltevo.billing.server.tariff.TimeLimits;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class TimeLimitSet {

	/**
	 * Stays empty when the string has no non-empty "#" tokens, and an empty set means no
	 * restriction.
	 */
	private List<Period> periodList;

	public TimeLimitSet(String data) {
		periodList = new ArrayList<Period>();
		
		StringTokenizer st = new StringTokenizer(data, "#");
		while (st.hasMoreTokens()) {
			Period period = new Period(st.nextToken());
			periodList.add(period);
		}
	}

	@SuppressWarnings("rawtypes") 
	public boolean checkTime(Calendar time) {
		// With no periods every time is accepted; otherwise the first matching period decides, and
		// no match gives false.
		if (periodList.size() != 0) {
			for (Iterator it = periodList.iterator(); it.hasNext();) {
				Period period = (Period)it.next();
				if (period.checkDate(time)) {
                    return true;
                }
			}
			return false;
		}
		
		return true;
	}

	private class Period {

		private Date date1;
		private Date date2;

		@SuppressWarnings("rawtypes") 
		private List<TimeLimits> limitsList;

		@SuppressWarnings("unchecked") 
		public Period(String data) {
			date1 = null;
			date2 = null;
            limitsList = new ArrayList<TimeLimits>();

			// Text without ">" gives one token, so the whole text is read as limits with both
			// dates left open; text with ">" but nothing after it also gives one token and is read
			// the same way.
			StringTokenizer st = new StringTokenizer(data, ">");
			
			if (st.countTokens() > 1) {
				String period = st.nextToken();
				String[] s = period.split("-");
				
				// A range without "-" leaves both bounds null, which checkDate treats as open.
				if (s.length > 1) {
                    // An empty or "any" end is passed on as null, so that side of the range is
                    // open.
                    if (Utils.isEmptyString(s[0]) || s[0].equals("any")) {
						s[0] = null;
                    }

                    if (Utils.isEmptyString(s[1]) || s[1].equals("any")) {
						s[1] = null;
                    }

					date1 = TimeUtils.parseDate(s[0], "dd.MM.yyyy");			
					date2 = TimeUtils.parseDate(s[1], "dd.MM.yyyy");			
				}
			}
			
			// This is the token after ">" when a range was read, or the whole text otherwise.
			loadTimeLimits(st.nextToken());
		}
		
		@SuppressWarnings("rawtypes") 
		public boolean checkDate(Calendar calendar) {
			Date date = calendar.getTime();
			
			// Both bounds are compared with dateBeforeOrEq; a period with no limits accepts any
			// time inside its range.
			if (date != null &&
				(date1 == null || TimeUtils.dateBeforeOrEq(date1, date)) &&
				(date2 == null || TimeUtils.dateBeforeOrEq(date, date2))) {
				if (limitsList.size() != 0) {
					for (Iterator it = limitsList.iterator(); it.hasNext();) {
						TimeLimits tl = (TimeLimits)it.next();
						if (tl.checkDate(calendar)) {
							return true;
						}
					}
					return false;
				}
				return true;
			}
			return false;
		}

		public void loadTimeLimits(String data) {
			// Empty pieces between "%" are skipped by StringTokenizer, so empty data yields no
			// limits.
			StringTokenizer st = new StringTokenizer(data, "%");
			while (st.hasMoreTokens()) {
				limitsList.add(new TimeLimits(st.nextToken()));
			}
		}

	}

}
