package ru.seltevo.bgbilling.kernel.dynamic.client;

import seltevo.billing.module.common.ModTreeNode;

import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.common.Utils;

/**
 * Обработчик событий клавы для фокуса дерева исходников,
 * позволяет выполнить поиск файлов по фрагменту имени.
 */
public class CodeTreeKeyListener
	extends KeyAdapter
{

    /**
     * Holds the tree so it can be rebuilt from the full class list for each search and when the
     * search is cleared.
     */
    private final DynamicCodeTree dynamicCodeTree;
	private final JTree tree;

	/**
	 * Typed search text in lower case; null means no search is active.
	 */
	private String pattern;
	/** Set by the tree on every rebuild, so the search runs over the latest class list. */
	List<DynamicClass> classes;

	private Popup popup;

	protected CodeTreeKeyListener(final DynamicCodeTree dynamicCodeTree, final List<DynamicClass> classes) {
	    this.dynamicCodeTree = dynamicCodeTree;
		tree = dynamicCodeTree.getTree();
		this.classes = classes;

		// The hint popup follows focus: it shows again when the tree regains focus and hides when
		// it loses focus.
		tree.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				switchSearchFieldVisible();
			}

			public void focusLost(FocusEvent e) {
				hideSearchField();
			}
		});
	}

	public void keyTyped(KeyEvent e) {
		char ch = e.getKeyChar();

		// 27 is Escape: clears the search and brings back the full tree.
		if (ch == 27) {
			pattern = null;
			dynamicCodeTree.recreateTree(classes);
			hideSearchField();
		} else if (Character.isDefined(ch)) {

			// Enter и BS здесь не обрабатываются (BS - в keyReleased)
			if (ch == '\n' || ch == '\b')
				return;

			// Each typed character is lowered on entry, so pattern stays lower case.
			pattern = pattern == null ? "" + ch : pattern + ch;
			pattern = pattern.toLowerCase();
		} else {
			return;
		}

		// The hint updates on every key, but filtering starts only at 3 characters; for example
		// "ab" shows the hint while the tree stays unchanged.
		switchSearchFieldVisible();
		// фильтруем, только когда введено больше 2 символов
		if (pattern != null && pattern.length() > 2) {
	    	filtering();
		}
	}

	public void keyReleased(KeyEvent e) {
		final int code = e.getKeyCode();
		if (code == KeyEvent.VK_BACK_SPACE) { // BS
			if (pattern == null) {
				return;
			} else if (pattern.length() <= 1) {
				dynamicCodeTree.recreateTree(classes);
				pattern = null;
			} else {
				pattern = pattern.substring(0, pattern.length() - 1);
			}

			switchSearchFieldVisible();
			// фильтруем, только когда введено больше 2 символов
			if (pattern != null && pattern.length() > 2) {
			    filtering();
			}
		}
	}

	/**
	 * Отрисовка фрагмента имени (поиск, искомое слово и тд).
	 */
	private void switchSearchFieldVisible() {
		// The old popup is always hidden first, because a Popup cannot change its content and a
		// new one is made for each change.
		hideSearchField();

		if (Utils.notBlankString(pattern)) {
			Point p = tree.getParent().getLocationOnScreen();
			JToolTip toolTip = new JToolTip();
			toolTip.setTipText(pattern);
			PopupFactory popupFactory = PopupFactory.getSharedInstance();
			// Placed just above the tree's parent, moved up by the tooltip's height.
			popup = popupFactory.getPopup(tree, toolTip, p.x, p.y - toolTip.getPreferredSize().height);
			popup.show();
		}
	}

	private void hideSearchField() {
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}

	/** 
	 * Выполнение поиска, заменяем дерево исходников деревом из найденных по фильтру узлов.
	 */
	private void filtering() {
		if (pattern != null && pattern.length() > 2) {
			// Rebuilds the full tree first, so every search runs over all classes.
			dynamicCodeTree.recreateTree(classes);
			List<ModTreeNode> findNodes = findNode((DefaultMutableTreeNode)tree.getModel().getRoot(), pattern.toLowerCase().trim());

			// корень для найденных узлов
			ModTreeNode rootNode = new ModTreeNode("/", "packet");
			rootNode.setAttribute("name", ".");
			rootNode.setAttribute("type", 1);
			rootNode.setText("Найдено:");

			// Adding found nodes to the new root takes them out of their old parents, which
			// changes the previous tree.
			for(ModTreeNode node :findNodes)
				rootNode.add(node);

			tree.setModel(new DefaultTreeModel(rootNode));
			tree.revalidate();
			tree.repaint();
		}
	}

	/**
	 * Поиск совпадений по имени.
	 * @param node дерево, где ищем
	 * @param search фрагмент для поиска
	 * @return список найденных листовых узлов
	 */
	public List<ModTreeNode> findNode(DefaultMutableTreeNode node, String search) {
		List<ModTreeNode> result = new ArrayList<ModTreeNode>();

		ModTreeNode treeNode;
		for (int x = 0; x < node.getChildCount(); x++) {
			treeNode = (ModTreeNode) node.getChildAt(x);

			// у узлов с потомками ищем среди потомков, листья проверяем по имени
			if (treeNode.getChildCount() > 0) {
				result.addAll(findNode(treeNode, search));
			} else {
				if (treeNode.getText().toLowerCase().contains(search))
					result.add(treeNode);
			}
		}

		return result;
	}

	public String getPattern() {
		return pattern;
	}
}
