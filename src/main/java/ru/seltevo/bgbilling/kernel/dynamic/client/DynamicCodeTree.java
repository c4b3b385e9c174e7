/*
 * Shows dynamic classes and resources as a package tree built from their dotted names.
 * recreateTree sorts the list, reuses or creates one folder node for each name segment, and adds
 * one leaf for each entry. Each leaf is remembered by full name for setSelectedClass. It then
 * swaps in the new model and restores the expanded paths saved in the user config; each expand or
 * collapse saves them again. Nodes carry "name" and "type" attributes, and leaves also carry
 * "clazz", which the renderer and the selection getters rely on. A left double-click is passed on
 * to the registered action listeners.
 */
package ru.seltevo.bgbilling.kernel.dynamic.client;

import seltevo.billing.module.common.ActionPerformer;
import seltevo.billing.module.common.ModTreeNode;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.common.Utils;

public class DynamicCodeTree extends BGUPanel implements ActionPerformer {

	/** Иконка папки (пакета) */
	private static final String ICON_FOLDER = "packet";
	/** Иконка не Java файла */
	private static final String ICON_LEAF_RESOURCE = "src_nojava";
	/** Иконка Java файла (класса) */
	private static final String ICON_LEAF_JAVA = "src_java";

	/**
	 * Values of a node's "type" attribute that tell package folders from class or resource leaves.
	 */
	private static final int TYPE_FOLDER = 1;
	private static final int TYPE_ITEM = 2;

	private JTree tree = new JTree();

	private ModTreeNode rootNode = null;

	/**
	 * Full class name to its leaf node, filled by recreateTree and read by setSelectedClass.
	 */
	private Map<String, ModTreeNode> nodeMap = new HashMap<>();

	private final List<ActionListener> listeners = new ArrayList<>();

	private CodeTreeKeyListener keyListener;

	public void recreateTree(List<DynamicClass> classNames) {
		rootNode = new ModTreeNode("/", ICON_FOLDER);
		rootNode.setAttribute("name", ".");
		rootNode.setAttribute("type", Integer.valueOf(TYPE_FOLDER));
		rootNode.setText("/");

		// Sorts the caller's list in place. At the first differing character, a lowercase one
		// comes before a non-lowercase one; otherwise character codes decide, and a prefix comes
		// before the longer name. For "a.Foo" and "a.bar", 'b' is lowercase and 'F' is not, so
		// "a.bar" comes first.
		classNames.sort((class1, class2) -> {
			String o1 = class1.getClassName();
			String o2 = class2.getClassName();

			int minLen = Math.min(o1.length(), o2.length());

			for (int i = 0; i < minLen; i++) {
				char one = o1.charAt(i);
				char two = o2.charAt(i);

				if (one != two) {
					if (Character.isLowerCase(one) && !Character.isLowerCase(two))
						return -1;
					if (Character.isLowerCase(two) && !Character.isLowerCase(one))
						return 1;

					return one - two;
				}
			}

			return o1.length() - o2.length();
		});

		for (DynamicClass clazz : classNames) {
			// All segments but the last become folders. For "ru.x.Foo", that gives folders "ru"
			// and "x" and a leaf from "Foo".
			String[] path = clazz.getClassName().split("\\.");

			ModTreeNode currentNode = rootNode;
			for (int i = 0; i < path.length - 1; i++) {
				Enumeration<?> en = currentNode.children();

				boolean pathFound = false;
				while (en.hasMoreElements()) {
					ModTreeNode candidate = (ModTreeNode) en.nextElement();
					// Only a folder child with the same name is reused, so a leaf whose name
					// matches a segment never becomes a parent.
					if (candidate.getAttribute("type").equals(Integer.valueOf(TYPE_FOLDER))
							&& path[i].equals(candidate.getAttribute("name"))) {
						pathFound = true;
						currentNode = candidate;
						break;
					}
				}

				if (!pathFound) {
					ModTreeNode newNode = new ModTreeNode(path[i], ICON_FOLDER);
					newNode.setAttribute("name", path[i]);
					newNode.setAttribute("type", Integer.valueOf(TYPE_FOLDER));

					currentNode.add(newNode);

					currentNode = newNode;
				}
			}

			String title = path[path.length - 1];
			// The leaf text is rebuilt from the last segment with DynamicClass's name and
			// extension helpers, joined with a dot.
			title = DynamicClass.getResourceName(title) + "." + DynamicClass.getResourceExt(title);

			ModTreeNode leafNode = new ModTreeNode(title,
					clazz.isJavaSource() ? ICON_LEAF_JAVA : ICON_LEAF_RESOURCE);
			leafNode.setAttribute("name", clazz.getClassName());
			leafNode.setAttribute("type", Integer.valueOf(TYPE_ITEM));
			leafNode.setAttribute("clazz", clazz);

			currentNode.add(leafNode);
			// Leaves are stored by full class name so setSelectedClass can find them later.
			nodeMap.put(clazz.getClassName(), leafNode);
		}

		// Each rebuild puts a new model on the tree instead of editing the old one.
		tree.setModel(new DefaultTreeModel(rootNode));
		((DefaultTreeModel) tree.getModel()).reload();

		// The key listener is added once, as its search rebuilds the tree; it keeps the latest list.
		if (keyListener == null) {
			keyListener = new CodeTreeKeyListener(this, classNames);
			tree.addKeyListener(keyListener);
		}
		keyListener.classes = classNames;

		// Expansion is restored only after the new model is set, so the saved paths are matched
		// against the new nodes.
		loadExpand();
	}

	private static class DynamicCodeTreeRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The default renderer runs first for colors and text; the icon and the leaf text are
			// then overridden.
			Component result = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
					hasFocus);

			if (value instanceof ModTreeNode) {
				ModTreeNode node = (ModTreeNode) value;

				// The default icon is kept when no icon is found for the node's name.
				Icon icon = ClientUtils.getIcon(node.getIcon());
				if (icon != null) {
					setIcon(icon);
				}

				// Only leaves get HTML text, and the wrappers nest. A deprecated Java class that
				// needs recompiling shows as "<html><i><font color='#666666'>Foo.java
				// (deprecated)</font> *</i></html>".
				if (node.getAttribute("type").equals(Integer.valueOf(TYPE_ITEM))) {
					DynamicClass clazz = (DynamicClass) node.getAttribute("clazz");

					String title = node.getText();

					if (clazz.isDeprecated()) {
						title = "<font color='#666666'>" + title + " (deprecated)</font>";
					}

					if (clazz.isNeedsRecompile()) {
						title = "<i>" + title + " *</i>";
					}

					if (!clazz.isJavaSource()) {
						title = "<font color='#666666'>" + title + "</font>";
					}

					title = "<html>" + title + "</html>";

					setText(title);
				}
			}

			return result;
		}
	}

	@Override
	protected void jbInit() {
		tree.setCellRenderer(new DynamicCodeTreeRenderer());
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					// Listeners get the tree as the source and a fixed command string; they read
					// the selection themselves.
					ActionEvent actionEvent = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
							"foobar");

					fireActionPerformed(actionEvent);
				}
			}
		});

		tree.addTreeExpansionListener(new TreeExpansionListener() {

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// Expanded paths are saved on every expand and every collapse, so the user config
				// always matches the current tree.
				saveExpand();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				saveExpand();
			}
		});

		setLayout(new GridBagLayout());

		add(tree, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private void saveExpand() {
		String key = ClientUtils.getComponentKey(DynamicCodeTree.this, "expandedNodes");
		// Node paths are joined with "." and the list with ","; loadExpand reverses this and
		// passes the dot separator as a regex.
		List<String> expandedNodes = ClientUtils.getExpandedTreeNodeList(tree, ".");
		ClientSetup.getInstance().getUserConfig().set(key, Utils.toString(expandedNodes, ","));
	}

	private void loadExpand() {
		String key = ClientUtils.getComponentKey(DynamicCodeTree.this, "expandedNodes");
		List<String> expandedNodes = Utils.toList(ClientSetup.getInstance().getUserConfig()
				.get(key, ""), ",");
		ClientUtils.setExpandedTreeNodeList(tree, expandedNodes, "\\.");
	}

	public List<String> getSelectedClass() {
		List<String> selectedClasses = new ArrayList<>();

		TreePath[] paths = tree.getSelectionPaths();

		// When nothing is selected the result is an empty list, never null.
		if (paths == null) {
			return selectedClasses;
		}

		for (TreePath path : paths) {
			ModTreeNode selectedNode = (ModTreeNode) path.getLastPathComponent();
			// Selected folders are skipped; only full class names of leaves are returned.
			if (selectedNode.getAttribute("type").equals(Integer.valueOf(TYPE_ITEM))) {
				selectedClasses.add((String) selectedNode.getAttribute("name"));
			}
		}

		return selectedClasses;
	}

	public String getPackage() {
		String resultPackage = "";

		TreePath[] selPath = tree.getSelectionPaths();

		// The package is found only when exactly one node is selected and it is not the root;
		// otherwise the result is "".
		if (selPath != null && selPath.length == 1) {
			String tmp = selPath[0].toString();

			ModTreeNode selectedNode = (ModTreeNode) selPath[0].getLastPathComponent();

			if (!selectedNode.isRoot()) {
				if (selectedNode.isLeaf()) {
					Pattern pattern = Pattern.compile(Pattern.quote(selectedNode.getText()));
					Matcher matcher = pattern.matcher(tmp);

					if (matcher.find()) {
						tmp = matcher.replaceAll("");
					}
				}
				// substring(4) expects the path text to start with "[/, " for the root. For "[/,
				// ru, x, Foo.java]", the leaf text is removed first, leaving "ru, x, " and then
				// "ru.x.". For the folder path "[/, ru, x]" this gives "ru.x", and a trailing dot
				// is added.
				tmp = tmp.substring(4, tmp.lastIndexOf("]")).replaceAll(", ", ".");
				if (tmp.length() > 0 && tmp.charAt(tmp.length() - 1) != '.') {
					tmp = tmp + ".";
				}

				resultPackage = tmp;
			}
		}

		return resultPackage;
	}

	public void setSelectedClass(String fullClassName) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		// The node is looked up in nodeMap, so the name must be one added by recreateTree.
		TreeNode[] path = model.getPathToRoot(nodeMap.get(fullClassName));
		TreePath tr = new TreePath(path);
		tree.setSelectionPath(tr);
	}

	public void addActionListener(ActionListener al) {
		synchronized (listeners) {
			listeners.add(al);
		}
	}

	@Override
	public void fireActionPerformed(ActionEvent e) {
		synchronized (listeners) {
			for (ActionListener listener : listeners) {
				listener.actionPerformed(e);
			}
		}
	}

	protected JTree getTree() {
		return tree;
	}
	
}
