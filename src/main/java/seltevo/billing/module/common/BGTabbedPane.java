package seltevo.billing.module.common;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGServiceConfig;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.common.Utils;

/**
 * Наследник стандартного компонента TabbedPane и в дополнение к нему имеет ряд методов
 */
public class BGTabbedPane extends JTabbedPane {
	/**
	 * Создает пустой TabbedPane
	 */
	public BGTabbedPane() {
		super();
	}
	/**
	 * Создает панель вкладок на основе переданных параметров
	 * @param aTabPlacement Расположение вкладок
	 */
	public BGTabbedPane(int aTabPlacement) {
		super(aTabPlacement);
	}

	/**
	 * Функция возвращает вкладку по ее уникальному индентификатору
	 * @param aTabID Уникальный индентификатор вкладки
	 * @return вкладка или null, если она не найдена
	 */
	public BGTabPanel getTab(String aTabID) {
		// Entries of getTabs() may be null, so only BGTabPanel instances are compared; a null
		// aTabID throws NullPointerException at the equals call.
		for (JPanel comp : getTabs()) {
			if (comp instanceof BGTabPanel) {
				BGTabPanel pan = (BGTabPanel) comp;
				if (aTabID.equals(pan.getTabId())) {
					return pan;
				}
			}
		}
		return null;
	}

	/**
	 * Добавляет вкладку к TabbedPane. Если вкладка с таким же идентификатором
	 * уже открыта, она выделяется и возвращается
	 *
	 * @param tabPanel Вкладка, которую необходимо добавить к TabbedPane
	 *
	 * @return вкладка
	 */
	public final BGTabPanel addTab(BGTabPanel tabPanel) {
		// A null panel is returned as null without touching the pane.
		if (tabPanel != null) {
			// поиск по набору открытых вкладок
			for (int i = 0; i < getTabCount(); i++) {
				Component component = getComponentAt(i);
				if (component instanceof BGTabPanel) {
					BGTabPanel pan = (BGTabPanel) component;
					// Matching is by tab id, not by identity, so a second panel with an already
					// open id is discarded and the existing one is returned and selected instead.
					if (tabPanel.getTabId().equals(pan.getTabId())) {
						setSelectedIndex(i);
						return pan;
					}
				}
			}

			// The panel is added and selected before init and onOpening run, so those callbacks
			// already see it as the selected tab.
			super.addTab(tabPanel.getTabTitle(), tabPanel);

			// удержание фокуса в открытой вкладке
			setSelectedIndex(getTabCount() - 1);

			tabPanel.init(tabPanel.getModule(), tabPanel.getModuleId());
			tabPanel.onOpening();
		}

		return tabPanel;
	}

    /**
     * Функция добавляет вкладку к TabbedPane
     * @param aTabID - НИД, по которому будет проверяться - открыта ли уже такая вкладка
     * @param aTab - класс вкладки
     * @return открытая или созданная вкладка
     */
    public final <T extends AbstractTabPanel> T addTab(String aTabID, Class<T> aTab) {
        T aTabPanel = null;

        // Either argument null yields null and no tab is created.
        if (aTabID == null || aTab == null)
            return aTabPanel;

        // поиск по набору открытых вкладок
        for (int i = 0; i < getTabCount(); i++) {
            Component component = getComponentAt(i);
            if (component instanceof AbstractTabPanel) {
                if (aTabID.equals(((AbstractTabPanel) component).getTabId())) {
                    setSelectedIndex(i);
                    // The cast is unchecked: an open tab with the same id but of another class is
                    // returned as T and fails at the caller's first typed use.
                    aTabPanel = (T) component;
                    break;
                }
            }
        }

        if (aTabPanel == null) {

			try {
				// If creation throws BGException, the error dialog is shown and aTabPanel stays
				// null, so the next line throws NullPointerException.
				aTabPanel = Utils.newInstance(aTab.getName(), aTab);
			} catch (BGException e) {
				e.printStackTrace();
				ClientUtils.showErrorMessageDialog("Сбой! Сообщите разработчикам!");
			}

			// Unlike addTab(BGTabPanel), this path runs init with module id 0 and never calls
			// onOpening.
			super.addTab(aTabPanel.getTabTitle(), (Component) aTabPanel);

			// если вкладка наследуется от класса BGTabPanel - устанавливается
			// модуль и его код
			if (aTabPanel instanceof BGTabPanel) {
				((BGTabPanel) aTabPanel).init(((BGTabPanel) aTabPanel).getModule(), 0);
			}

			// удержание фокуса в открытой вкладке
			setSelectedIndex(getTabCount() - 1);
        }

        return aTabPanel;
    }

	/**
	 * Добавляет вкладку редактирования договора, если таковой вкладки в tabbedpane еще нет
	 *
	 * @param contractId
	 * @return вкладка редактирования договора с данным contractId;
	 */
	public final ContractEditor addContractEditorTab(int contractId) {
        ContractEditor contractEditorTab = null;
        // Contract tabs are keyed as "contract_" plus the id, for example contract 42 gives
        // "contract_42".
        String aTabID = "contract_" + contractId;

        // поиск по набору открытых вкладок
        for (int i = 0; i < getTabCount(); i++) {
            Component component = getComponentAt(i);
            if (component instanceof ContractEditor) {
                if (aTabID.equals(((ContractEditor) component).getTabId())) {
                	contractEditorTab = (ContractEditor) component;
                }
            }
        }

        if (contractEditorTab == null) {

			// создание новой вкладки
			contractEditorTab = new ContractEditor(contractId);

			// This goes through addTab(String, AbstractTabPanel), which searches again by the
			// editor's own tab id and selects it; onOpening runs only for a newly created editor.
			addTab(contractEditorTab.getTabTitle(), (AbstractTabPanel) contractEditorTab);

			contractEditorTab.onOpening();
        }

        // удержание фокуса в открытой вкладке
        setSelectedComponent(contractEditorTab);

        return contractEditorTab;
	}

	/**
	 * Функция добавляет вкладку к TabbedPane
	 * @param aTabID - НИД
	 * @param aTab - панель (закладка редактирования)
	 * @return открытая или добавленная вкладка
	 */
	public final <T extends AbstractTabPanel> T addTab(String aTabID, T aTab) {

		if (aTab != null) {
			boolean opened = false;

			// поиск по набору открытых вкладок
			for (int i = 0; i < getTabCount(); i++) {
				Component component = getComponentAt(i);
				if (component instanceof AbstractTabPanel) {
					// Because opened is overwritten on each panel, only a match ends the loop with
					// true; aTabID must not be null once any AbstractTabPanel is open.
					opened = aTabID.equals(((AbstractTabPanel) component).getTabId());
					if (opened) {
						// An open tab with the same id replaces the passed panel, which is then
						// neither added nor returned.
						aTab = (T) component;
						break;
					}
				}
			}

			if (!opened) {
				super.addTab(aTab.getTabTitle(), (Component) aTab);
			}

			// удержание фокуса в открытой вкладке
			setSelectedComponent((Component) aTab);
		}
		return aTab;
	}

	/**
	 * Возвращает выделенную вкладку
	 *
	 * @return выделенную вкладка
	 */
	public final Component getSelectedTab() {
		// Guards the empty pane so callers get null instead of relying on the selection state.
		if (getTabCount() == 0) {
			return null;
		} else {
			return getSelectedComponent();
		}
	}

	/**
	 * Устанавливает выделенную вкладку
	 *
	 * @param tab Вкладка, которую необходимо сделать выделенной
	 */
	public final void setSelectedTab(BGTabPanel tab) {
		setSelectedComponent(tab);
	}

	/**
	 * Возвращает набор всех вкладок
	 *
	 * @return массив всех вкладок
	 */
	public final JPanel[] getTabs() {
		JPanel[] result = new JPanel[getTabCount()];
		for (int i = 0, k = result.length; i < k; i++) {
			// Every tab component must be a JPanel, otherwise this cast throws ClassCastException.
			JPanel panel = (JPanel) getComponentAt(i);
			if (panel != null) {
				result[i] = panel;
			}
		}
		return result;
	}

	/**
	 * Удаляет выделенную в данный момент вкладку
	 */
	public final void removeSelectedTab() {
		if (getSelectedIndex() > -1) {
			// removeTab may refuse the removal when the panel's onClosing returns false.
			removeTab(getSelectedTab());
		}
	}

	/**
	 * Удаляет указанную вкладку
	 *
	 * @param panel вкладка, которую необходимо удалить
	 */
	public final void removeTab(Component panel) {
		if (panel instanceof AbstractTabPanel) {
			// A false result from onClosing vetoes the removal and leaves the tab in place.
			if (!((AbstractTabPanel) panel).onClosing()) {
				return;
			}
		} else if (panel instanceof BGServiceConfig) {
			if (!((AbstractTabPanel) panel).onClosing()) {
				return;
			}
		}

		// Components that are not tab panels are removed without any closing callback.
		remove(panel);
	}

	/**
	 * Устанавливает указанному тайтлу имя для указанной вкладки
	 *
	 * @param panel вкладка, тайтл которой необходимо установить
	 * @param title устанавливаемый тайтл
	 */
	public final void setTabTitle(JPanel panel, String title) {
		for (int i = 0; i < getTabCount(); i++) {
			// panel must not be null; only the first matching tab is renamed.
			if (panel.equals(getComponentAt(i))) {
				setTitleAt(i, title);
				break;
			}
		}
	}

	/**
	 * Устанавливает указанной вкладке иконку
	 *
	 * @param panel вкладка, для которой необходимо установить иконку
	 * @param icon устанавливаемая иконка
	 */
	public final void setTabIcon(JPanel panel, Icon icon) {
		for (int i = 0; i < getTabCount(); i++) {
			// panel must not be null; only the first matching tab gets the icon.
			if (panel.equals(getComponentAt(i))) {
				setIconAt(i, icon);
				break;
			}
		}
	}

	/**
	 * Удаляет вкладку по индексу
	 *
	 * @param index номер вкладки в списке вкладок
	 */
	@Override
    public void removeTabAt(int index) {

	    // Closing through the tab's own index goes through the same onClosing veto as removeTab.
	    Component component = getComponentAt(index);
        if (component instanceof AbstractTabPanel) {
            if (!((AbstractTabPanel) component).onClosing()) {
                return;
            }
        } else if (component instanceof BGServiceConfig) {
            if (!((AbstractTabPanel) component).onClosing()) {
                return;
            }
        }
		// Reached only when onClosing allowed the close or the component has no closing hook.
		super.removeTabAt(index);
	}

    /**
     * Adds a panel without the id check or selection; panels of any other type are silently
     * ignored.
     */
    protected void addCopyTab(JPanel newTab){
        if (newTab instanceof BGTabPanel) {
            super.addTab(((BGTabPanel)newTab).getTabTitle(), newTab);
        } else if (newTab instanceof BGUTabPanel){
            super.addTab(((BGUTabPanel)newTab).getTabTitle(), newTab);
        }
    }
}
