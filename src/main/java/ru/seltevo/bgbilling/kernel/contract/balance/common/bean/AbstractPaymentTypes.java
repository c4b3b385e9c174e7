package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.seltevo.common.model.TreeNode;

/**
 * Základní abstraktní třida pro typy plateb
 */
public class AbstractPaymentTypes<N extends AbstractPaymentTypes<N>> extends PaymentType implements TreeNode<N> {

    /** Seznam podřízených položek */
    private List<N> children;

    public AbstractPaymentTypes() {
    }

    public AbstractPaymentTypes(BalanceBaseType baseType) {
        super(baseType.getId(), baseType.getTitle(), baseType.getType(), baseType.getEditable(), baseType.getParentId());
    }

    // /////////////////////////////
    // ---------- Tree -----------
    // /////////////////////////////

    @Override
    public List<N> getChildren() {
        return children;
    }

    public void setChildren(List<N> children) {
        this.children = children;
    }

    public boolean isEmpty() {
        return children == null ? true : children.isEmpty();
    }

    public void addChild(N child) {
        if (children == null) {
            children = new ArrayList<N>();
        }
        children.add(child);
    }

    public void removeChild(N child) {
        children.remove(child);
    }

    /**
     * Returns the nodes from this root down to the node with the given id, e.g. [root, group,
     * item]; the array is empty if the id is not found.
     */
    public N[] findCodePath(int pid) {
        List<N> result = new ArrayList<N>();
        findCodePath(pid, result);
        int size = result.size();
        // The array component type is this node's runtime class, so every node in the path must be
        // an instance of it.
        N[] r = (N[]) Array.newInstance(getClass(), size);
        for (int i = 0; i < size; i++) {
            // Nodes are collected from the match up to the root, so they are copied in reverse.
            r[i] = result.get(size - i - 1);
        }
        return r;
    }

    /**
     * recursivní hledání platební položky s id platby, postupne přidává rodiče nad potomkem.
     * 
     * @param pid id hledané platby,
     * @param path aktuální cesta k potomkovi.
     */
    private void findCodePath(int pid, List<N> path) {
        // The first match in depth-first order wins, so duplicate ids resolve to the earliest one.
        if (pid == getId()) {
            path.add((N) this); // this item is the one searched for
            return;
        }

        // try to search pid in the children
        if (children != null) {
            for (N item : children) {
                ((AbstractPaymentTypes<N>) item).findCodePath(pid, path);
                // The path is empty until a child finds the id, so a non-empty path means this
                // node is an ancestor.
                if (!path.isEmpty()) { // founded in children, add this as parent and return
                    path.add((N) this);
                    return;
                }
            }
        }
    }

    public void sortByTitle() {
        sortChildren();
    }

    @SuppressWarnings("unchecked")
    protected void sortChildren() {
        if (children == null) {
            return;
        }
        // The comparison ignores case; a null title throws NullPointerException.
        Collections.sort(children, new Comparator<PaymentType>() {
            @Override
            public int compare(PaymentType pt1, PaymentType pt2) {
                String title1 = pt1.getTitle().toLowerCase();
                String title2 = pt2.getTitle().toLowerCase();
                return title1.compareTo(title2);
            }
        });

        // Children are sorted recursively, level by level, while the root itself stays in place.
        for (N item : children) {
            item.sortChildren();
        }
    }

}
