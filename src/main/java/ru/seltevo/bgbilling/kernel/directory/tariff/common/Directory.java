/*
 * Declares a directory that maps integer codes to titles: it is set up per module by init, its
 * entries are looked up by code or title, listed or edited, and it carries a display name.
 */
package ru.seltevo.bgbilling.kernel.directory.tariff.common;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

public interface Directory {

	public void init(final int moduleId);

	public String getValue(int code);

	public int addValue(String value);

	public void removeValue(int code);

	public void renameValue(int code, String value);

	public List<IdTitle> getItems();

	public void setName(String value);

	public String getName();

	public int getCode(String title);

}
