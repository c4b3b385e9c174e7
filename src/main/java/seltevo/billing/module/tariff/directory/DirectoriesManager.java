/*
 * Builds a name-indexed set of the tariff directories that a module's tariff config declares. Each
 * directory is wrapped in a LazyDirectory, so its contents are loaded for this manager's module id
 * only when first used. Callers fetch directories by name through getDirectory.
 */
package seltevo.billing.module.tariff.directory;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.common.model.IdTitle;

/**
 * Менеджер загрузки списков дополнительных группировок тарифных планов выбранного модуля
 */
public class DirectoriesManager {
	/**
	 * Keyed by each directory's name, so a later directory with the same name replaces an earlier
	 * one.
	 */
	private Hashtable<String, Directory> directories = new Hashtable<String, Directory>();
	private ModuleTariffConfig moduleTariffConfig;
	private int moduleId;

	/**
	 * Delegates every Directory call to the wrapped directory, first calling init with the module
	 * id given at construction.
	 */
	public static class LazyDirectory implements Directory {
		private final int moduleId;
		private Directory directory;
		/**
		 * Set to true before the wrapped init runs, so an init that throws is not retried on later
		 * calls.
		 */
		private boolean inited;
		
		public LazyDirectory(int moduleId, Directory directory) {
			this.moduleId = moduleId;
			this.directory = directory;
			this.inited = false;
		}
		
		public Directory getDirectory() {
			init(moduleId);
			
			return directory;
		}
		
		@Override
		public void init(int moduleId) {
			if (!inited) {
				inited = true;
				directory.init(moduleId);
			}
		}
		
		@Override
		public String getValue(int code) {
			return getDirectory().getValue(code);
		}
		
		@Override
		public int addValue(String value) {
			return getDirectory().addValue(value);
		}
		
		@Override
		public void removeValue(int code) {
			getDirectory().removeValue(code);
		}
		
		@Override
		public void renameValue(int code, String newName) {
			getDirectory().renameValue(code, newName);
		}
		
		@Override
		public List<IdTitle> getItems() {
			return getDirectory().getItems();
		}
		
		@Override
		public void setName(String value) {
			getDirectory().setName(value);
		}
		
		@Override
		public String getName() {
			return getDirectory().getName();
		}
		
		@Override
		public int getCode(String value) {
			return getDirectory().getCode(value);
		}		
	}

	/**
	 * Создание менеджера загрузки списков доп. группировок ТП
	 * 
	 * @param mtc
	 *            - TariffConfig
	 */
	public DirectoriesManager(ModuleTariffConfig mtc, int moduleId) {
		this.moduleTariffConfig = mtc;
		this.moduleId = moduleId;

		initDirs(moduleId);
	}

	/**
	 * возвращает директорию по имени
	 */
	public Directory getDirectory(String name) {
		// Returns null for a name that the module config did not declare.
		return directories.get(name);
	}

	/**
	 * Возвращает идентификатор модуля для которого был проинициализирован
	 * данный DirectoryManager
	 * @return - id модуля
	 */
	public int getModuleId() {
		return moduleId;
	}
	
	/**
	 * Инициализация директорий
	 */
	private void initDirs(int moduleId) {
		// Only wraps the directories here and does not load them. A directory whose getName throws
		// is printed and skipped, and the rest are still added.
		Vector<Directory> dirs = moduleTariffConfig.getDirectories();

		for (int i = 0; i < dirs.size(); i++) {
			try {
				Directory dir = dirs.get(i);
				directories.put(dir.getName(), new LazyDirectory(moduleId, dir));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
