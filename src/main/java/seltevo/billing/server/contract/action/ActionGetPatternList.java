/*
 * Lists contract patterns by title, filtered by the caller's domain access. Admins get every
 * pattern. Other users need a role with permission kits; the kits' domains, plus all of their
 * descendant domains, form the allowed set. A fixed entry with id 0 goes first when the setting
 * enables it and no nondef parameter is sent.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

public class ActionGetPatternList extends ActionBase {

	@Override
	public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException {
		Element patterns = createElement(rootNode, "patterns");

		Set<Integer> domainIds = null;
		if (!PermissionOfRoles.isAdmin(userId))
		{
			Optional<Role> role = PermissionOfRoles.getRoleByUserId(userId);
			if (role.isEmpty())
			{
				// A user without a role, or whose role has no kits, gets an empty patterns
				// element.
				return;
			}
			List<PermissionKit> kits = role.get().getPermissionKits();
			if (Utils.isEmptyCollection(kits))
			{
				return;
			}

			Set<Integer> domainsInKits = new HashSet<>();
			for (PermissionKit kit : kits)
			{
				domainsInKits.addAll(kit.getDomenIds());
			}
			// Because descendants are included, a kit that grants a parent domain also grants the
			// patterns of its child domains.
			domainIds = DomainRuntimeMap.getInstance().getAllDescendantDomainIds(domainsInKits);
		}

		// Sending nondef with any value, even an empty one, leaves out the id 0 entry.
		if (request.getParameter("nondef") == null
				&& setup.getBoolean("contract.template.default.enable", false))
			{
			addListItem(patterns, "0", "По умолчанию");
		}

		String query = "SELECT id, title, domainId FROM contract_pattern ORDER BY title";
		try (Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(query))
		{
			while (rs.next()) {
				int domainId = rs.getInt(3);
				// Patterns with domainId 0 or less are shown to everyone. When domainIds is null
				// (admin) or empty, nothing is filtered. So a non-admin whose kits yield no
				// domains sees every pattern.
				if (domainId > 0 && Utils.notEmptyCollection(domainIds) && ! domainIds.contains(domainId))
				{
					continue;
				}
				addListItem(patterns, rs.getString(1), rs.getString(2));
			}
		}
	}

}
