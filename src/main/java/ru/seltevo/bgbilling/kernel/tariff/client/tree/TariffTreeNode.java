/*
 * Declares the contract of a tariff tree node: setup through init, data through setData, parent
 * and child links, Swing view, editor and menu components, and XML save and load. The nodes shown
 * here need init to run before setData, because init fills what loading later selects from.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.tariff.directory.DirectoriesManager;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.tree.MutableTreeNode;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;

/**
 * Extends Comparable<Object>, so a node may be compared with any object.
 */
public interface TariffTreeNode
    extends Comparable<Object>
{
    /**
     * The implementations shown call the superclass first, then read the config's type element or
     * fetch data to prepare their editors.
     */
    void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent,
            Map<Integer, List<Element>> childsArray);

    void setData(String data);

    void changeParent(TariffTreeNode parent);

    void setDirManager(DirectoriesManager dirManager);

    void setEditable(boolean editable);

    boolean getEditable();

    int getId();

    int getMTreeId();

    ModuleTariffConfig getModuleTreeConfig();

    String getType();

    TariffTreeNode clone(TariffTreeNode newParent);

    void loadChilds();

    void loadAllDescendant();

    void addChild(TariffTreeNode child);

    void removeChild(TariffTreeNode child);

    MutableTreeNode getViewableTreeNode();

    Component getEditor();

    Component getUtils();

    JPopupMenu getRightClickMenu();

    Component getView();

    TariffTreeNode getParent();

    List<TariffTreeNode> getChilds();

    void deleteAction();

    void setFind(boolean find);

    boolean wasFind();

    void serializeToXML(Element element);

    void loadFromXML(Element element);

    void serializeChildsToXML(Element element);

    void loadChildsFromXML(Element element);

    boolean checkNode();
}
