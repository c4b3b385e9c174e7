/*
 * Multi-select tariff tree node for filtering on product specifications, with values stored under
 * the productSpecIds key. It reports that no mode is needed and that it cannot be empty. Both the
 * combo box and the displayed value first unwrap a lazy directory, then cast to a product-spec
 * directory. Each spec is labelled with its title, followed by its identifier in square brackets
 * when the identifier is not blank.
 */
package ru.seltevo.oss.systems.inventory.product.client.tariff;

import seltevo.billing.module.tariff.directory.DirectoriesManager;

import javax.swing.Icon;
import javax.swing.JComboBox;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.TariffDirectory;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.MultiSelectTariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;

public class ProductSpecFilterTariffTreeNode extends MultiSelectTariffTreeNode
{
	/**
	 * Static, so the icon is looked up once and shared by every node of this type.
	 */
	private static Icon icon = ClientUtils.getIcon("fugue/present");

	@Override
	protected String getDirName()
	{
		return "productSpec";
	}

	@Override
	protected boolean needMode()
	{
		return false;
	}

	@Override
	protected boolean canEmpty()
	{
		return false;
	}

	@Override
	protected String getViewLabel()
	{
		return "Продукт: ";
	}

	@Override
	protected String getStoreKey()
	{
		return "productSpecIds";
	}

	@Override
	protected Icon getIcon()
	{
		return icon;
	}

	@Override
	protected void buildDirectoryCombo(Directory dir, JComboBox<IdTitle> combo)
	{
		// A lazy wrapper is swapped for the directory it holds, so the cast below applies to the
		// wrapped directory rather than the wrapper.
		if (dir instanceof DirectoriesManager.LazyDirectory lazyDir) {
            dir = lazyDir.getDirectory();
        }
		TariffDirectory<ProductSpec> productSpecDirectory = (TariffDirectory<ProductSpec>) dir;
		
		for (ProductSpec productSpec : productSpecDirectory.list()) {
            String title;
            // Example: title "Basic" with identifier "B1" becomes "Basic [B1]"; with a blank
            // identifier it stays "Basic".
            if (Utils.isBlankString(productSpec.getIdentifier())) {
                title = productSpec.getTitle();
            } else {
                title = productSpec.getTitle() + " [" + productSpec.getIdentifier() + "]";
            }
            combo.addItem(new IdTitle(productSpec.getId(), title));
        }
	}

	@Override
	protected String getValue(int sid)
	{
		// Same unwrapping as in buildDirectoryCombo, done each time a value is shown.
		Directory dir = getDirectory();
		if (dir instanceof DirectoriesManager.LazyDirectory lazyDir) {
            dir = lazyDir.getDirectory();
        }
		
		TariffDirectory<ProductSpec> productSpecDirectory = (TariffDirectory<ProductSpec>) dir;
		ProductSpec productSpec = productSpecDirectory.get(sid);

        // An id not found in the directory is shown as the literal text "null" rather than raising
        // an error.
        if (productSpec == null) {
            return "null";
        }

		// Produces the same label format as the combo items, so stored values and choices read
		// alike.
		if (Utils.isBlankString(productSpec.getIdentifier())) {
			return productSpec.getTitle();
		} else {
			return productSpec.getTitle() + " [" + productSpec.getIdentifier() + "]";
		}
	}
}
