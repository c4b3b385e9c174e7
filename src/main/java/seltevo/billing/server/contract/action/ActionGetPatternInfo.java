/*
 * Returns one contract pattern's settings as attributes of a pattern element. The pid parameter is
 * required. With only_title_pattern set, just the name pattern is written. Otherwise it writes the
 * full attribute set, the service tree, any stored XML data, and a services element for each
 * service linked to the pattern. When no pattern is found, the pattern element is left empty.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.common.Utils;

public class ActionGetPatternInfo extends ActionBase {
	@Override
	public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException {
		final int patternId = getIntParameter("pid",-1);
		// The default -1 makes an absent pid fail here, while 0 passes the check.
		if (patternId<0){
			throw new BGIllegalArgumentException();
		}
		final int onlyUsing = getIntParameter("onlyUsing", 0);

		Element patternEl = createElement(rootNode, "pattern");
		ContractPatternDao patternDao = new ContractPatternDao(con);
		ContractPattern pattern = patternDao.getPattern(patternId);
		if (getBooleanParameter("only_title_pattern", false))
		{
			// This short mode returns even when no pattern exists, leaving an empty pattern
			// element.
			if(pattern != null)
				patternEl.
					setAttribute("name_pattern", pattern.getNamePattern());
			return;
		}

		if (pattern != null) {
			patternEl.setAttribute("title", pattern.getTitle());
			// The pattern prints at most two fractional digits and drops trailing zeros. For
			// example, 150.50 becomes "150.5" and 150.0 becomes "150". The decimal separator
			// follows the default locale.
			patternEl.setAttribute("limit", new DecimalFormat("####.##").format(pattern.getClosesumma()));
            patternEl.setAttribute("limitMode", pattern.getLimitMode());
			patternEl.setAttribute("tariff", Utils.toString(pattern.getTariffPlanList()));
			patternEl.setAttribute("groups", String.valueOf(pattern.getGroups()));
			patternEl.setAttribute("mode", String.valueOf(pattern.getMode()));
			patternEl.setAttribute("pgid", String.valueOf(pattern.getParamsGroupId()));
			patternEl.setAttribute("face", String.valueOf(pattern.getFc()));
			patternEl.setAttribute("dtl", String.valueOf(pattern.getDaysToLive()));
			patternEl.setAttribute("tariff_group", Utils.toString(pattern.getTariffGroupList()));
			patternEl.setAttribute("script", Utils.toString(pattern.getScriptList()));
			patternEl.setAttribute("name_pattern", pattern.getNamePattern());
			patternEl.setAttribute("title_pattern_id", String.valueOf(pattern.getPatternId()));
			patternEl.setAttribute("status", String.valueOf(pattern.getStatus()));
			patternEl.setAttribute("domainId", String.valueOf(pattern.getDomainId()));
			// Takes the inherited mid field, not a value read in this method, together with the
			// onlyUsing request value (default 0).
			treeServices(mid, onlyUsing);
			if (pattern.getData() != null) {
				// importNode with deep=true copies the stored document's root and its whole
				// subtree into this response document. A node that belongs to another document
				// cannot be appended directly.
				patternEl.appendChild(patternEl.getOwnerDocument().importNode(pattern.getData().getDocumentElement(), true));
			}
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("SELECT service.mid, service.id" +
						" FROM contract_pattern_services AS ps INNER JOIN service ON service.id = ps.sid" +
						" WHERE ps.pid="+pattern.getId());
			// Each linked service gets its own services, addServices and item elements. So two
			// services of the same module produce two services elements with the same mid.
			while(rs.next()) {
				Element services = createElement(patternEl, "services");
				services.setAttribute("mid",String.valueOf(rs.getInt(1)));
				Element addServices = createElement(services, "addServices");
				Element item = createElement(addServices, "item");
				item.setAttribute("sid",String.valueOf(rs.getInt(2)));

			}
			rs.close();
			st.close();
		}
	}
}
