/*
 * Provides a multi-select tariff tree node that filters by domain. Its overrides give the
 * superclass a directory name, store key, label and icon. They also fill a combo box from the
 * domain directory and turn a stored domain id back into a title for display. Both
 * directory-reading methods first unwrap a lazy directory wrapper and then cast the result to a
 * domain tariff directory.
 */
package ru.seltevo.oss.kernel.directories.domain.client.tariff;

import seltevo.billing.module.tariff.directory.DirectoriesManager;

import javax.swing.Icon;
import javax.swing.JComboBox;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.TariffDirectory;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.MultiSelectTariffTreeNode;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

public class DomainFilterTariffTreeNode extends MultiSelectTariffTreeNode
{
	/**
	 * Loaded once and shared by every instance of this node class.
	 */
	private static Icon icon = ClientUtils.getIcon("fugue/tree");

	@Override
	protected String getDirName()
	{
		return "domain";
	}

	@Override
	protected boolean needMode()
	{
		return false;
	}

	@Override
	protected boolean canEmpty()
	{
		// Returning true lets the node accept an empty domain selection.
		return true;
	}

	@Override
	protected String getViewLabel()
	{
		return "Домены: ";
	}

	@Override
	protected String getStoreKey()
	{
		return "domainIds";
	}

	@Override
	protected Icon getIcon()
	{
		return icon;
	}

	@Override
	protected void buildDirectoryCombo(Directory dir, JComboBox<IdTitle> combo)
	{
		// A lazy wrapper is unwrapped so that the cast below applies to the real directory; any
		// other directory is cast as it is.
		if(dir instanceof DirectoriesManager.LazyDirectory)
			dir = ((DirectoriesManager.LazyDirectory)dir).getDirectory();

		TariffDirectory<Domain> domainDirectory = (TariffDirectory<Domain>)dir;

		// Each domain becomes one combo item, with its id and title kept as the IdTitle pair.
		for(Domain domain : domainDirectory.list())
			combo.addItem(new IdTitle(domain.getId(), domain.getTitle()));
	}

	@Override
	protected String getValue(int sid)
	{
		Directory dir = getDirectory();
		if(dir instanceof DirectoriesManager.LazyDirectory)
			dir = ((DirectoriesManager.LazyDirectory)dir).getDirectory();

		TariffDirectory<Domain> domainDirectory = (TariffDirectory<Domain>)dir;

		Domain domain = domainDirectory.get(sid);

		// An id with no matching domain shows as the literal text "null" rather than failing.
		if(domain == null)
			return "null";

		return domain.getTitle();
	}
}
