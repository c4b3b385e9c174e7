/*
 * Adapts a typed directory, obtained through a client context, to the Directory contract and reads
 * its entries as IdTitle code and title pairs. init must run before any lookup, since it fills the
 * directory field that every read uses. The add, remove and rename operations throw
 * UnsupportedOperationException. Service errors are printed, and the caller gets null, or 0 from
 * getCode, instead.
 */
package ru.seltevo.bgbilling.kernel.directory.tariff.common;

import java.util.List;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class TariffDirectory<K extends IdTitle> implements Directory {

	private final Class<K> directoryClass;

	/**
	 * Decides in init whether the given module id is kept or replaced by 0.
	 */
	private final String type;

	private String name = "";

	/**
	 * Filled by init and read by every lookup and listing method.
	 */
	private ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory<K> directory;

	public TariffDirectory(Class<K> directoryClass, final String type) {
		this.directoryClass = directoryClass;
		this.type = type;
	}

	@Override
	public void init(int moduleId) {
		// A blank type or "kernel" switches to module id 0, which is then used both for the
		// context and for the directory request.
		if(Utils.isBlankString(type) 
			|| type.equals("kernel")) {
			moduleId = 0;
		}
		
		ClientContext context = new ClientContext(null, moduleId, 0, 0, "");

		try {
			directory = context.getDirectory(directoryClass, moduleId);
		} catch (BGException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getValue(int code) {
		try {
			K value = directory.get(code);
			return value != null ? value.getTitle() : null;
		} catch (BGException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public K get(int id) {
		try {
			return directory.get(id);
		} catch (BGException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<K> list() {
		try {
			return directory.list();
		} catch (BGException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int addValue(String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeValue(int code) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void renameValue(int code, String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<IdTitle> getItems() {
		try {
			// The unchecked cast lets a list of K serve as a list of IdTitle, which holds because
			// K extends IdTitle.
			return (List<IdTitle>) directory.list();
		} catch (BGException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getCode(String title) {
		try {
			// A title with no match gives a null value, and 0 is returned.
			K value = directory.get(title);
			return value != null ? value.getId() : 0;
		} catch (BGException e) {
			e.printStackTrace();
		}
		// 0 is also returned when the service throws.
		return 0;
	}

	@Override
	public void setName(String value) {
		this.name = value;
	}

	@Override
	public String getName() {
		return name;
	}

}
