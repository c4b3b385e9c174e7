/*
 * Placeholder tab that holds only a panel class name. It creates the ContractPanel by reflection
 * on the first call to getPanel. Construction runs inside a ClientContext whose resource bundle is
 * "<panel package>.setup", pushed before building and popped afterwards.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridLayout;
import java.lang.reflect.Constructor;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.ClientContext;

public class ContractPanelContainer extends JPanel {
    private ContractEditor editor;
    private String className;
    private ContractPanel panel;
    /**
     * When true, data is loaded right after construction; the two-argument constructor sets it to
     * false.
     */
    private boolean setDataAfterBuild;

    public ContractPanelContainer(ContractEditor editor, String className) {
        this(editor, className, false);
    }

    public ContractPanelContainer(ContractEditor editor, String className, final boolean setDataAfterBuild) {
        super(new GridLayout());

        this.editor = editor;
        this.className = className;
        this.setDataAfterBuild = setDataAfterBuild;
    }

    /**
     * The pop is in finally, so the context stack is restored even if building throws.
     */
    public void build() {
        try {
            Class<?> clazz = Class.forName(className);

            String rb_name = clazz.getPackage().getName() + ".setup";

            ClientContext context = new ClientContext(editor.getModule(), 0, editor.getContractId(), rb_name);
            ClientContext.push(context);
            try {
                buildImpl();
            } finally {
                ClientContext.pop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a public constructor taking ContractEditor; otherwise it uses the no-argument
     * constructor and calls init(editor). ContractPanel_Card, for example, takes the first path,
     * so init is not called for it here.
     */
    private void buildImpl() {
        try {
            Class<?> clazz = Class.forName(className);

            // конструктор может иметь один аргумент типа ContractEditor
            Constructor<?> constructor = null;

            try {
                constructor = clazz.getConstructor(new Class[]{ContractEditor.class});
            } catch (Exception e) {
            }

            if (constructor != null) {
                panel = (ContractPanel) constructor.newInstance(new Object[]{editor});
            } else {
                // конструктор может не иметь аргументов
                try {
                    constructor = clazz.getConstructor();
                } catch (Exception e) {
                }

                panel = (ContractPanel) constructor.newInstance();
                panel.init(editor);
            }

            if (setDataAfterBuild) {
                panel.setData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        add(panel);
    }

    /**
     * Builds on first call; if building left panel null, each later call tries again.
     */
    public ContractPanel getPanel() {
        if (panel == null) {
            build();
        }
        return panel;
    }

    public String getClassName() {
        return className;
    }
}
