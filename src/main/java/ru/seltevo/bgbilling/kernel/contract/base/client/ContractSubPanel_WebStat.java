/*
 * Shows a contract's web-request counter, its last logon status and its request-limit setting,
 * with two log tabs below. All of this comes from one "WebRequestLimit" request. setData sends
 * that request with no extra attributes, and reset adds the attributes for the button pressed.
 * Both hand the response to setDocument, which refills every control. The two tabs are
 * ContractSubPanel_WebStatLog instances, and setParentComponent passes the contract editor on to
 * them.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.IntTextField;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ContractSubPanel_WebStat
    extends ContractSubPanel
{
    /**
     * Shows the request count; setDocument adds a blocked marker when the status is non-zero.
     */
    private JLabel label = new JLabel();
    private JLabel lastLogonLabel = new JLabel();
    private IntTextField limitField = new IntTextField();
    /**
     * The three radio buttons map to modes 1, 2 and 3 in reset, and setDocument selects them from
     * a server limit below zero, zero or above zero.
     */
    private JRadioButton limitDefault = new JRadioButton("Общий");
    private JRadioButton limitOff = new JRadioButton("Отключен");
    private JRadioButton limitPersonal = new JRadioButton("Персональный:");
    /**
     * Created in jbInit; it is kept as a field because setDocument shows it only after consecutive
     * login errors.
     */
    private BGButton unlockButton = null;
    private ButtonGroup group = new ButtonGroup();

    private JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * The constructor argument picks which log table each tab loads.
     */
    private ContractSubPanel_WebStatLog logonOkPanel = new ContractSubPanel_WebStatLog("WebStatLogOk");
    private ContractSubPanel_WebStatLog logonErrorPanel = new ContractSubPanel_WebStatLog("WebStatLogError");

    public ContractSubPanel_WebStat()
    {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    private void jbInit()
        throws Exception
    {
        // One listener serves all three buttons: the action commands "reset", "unlock" and
        // "setLimit" become the argument of reset.
        ActionListener actionListener = e -> reset(e.getActionCommand());

        // счётчик обращений
        JPanel state = new JPanel(new GridBagLayout());
        label.setFont(new Font("Dialog", Font.BOLD, 18));

        BGButton counterResetButton = new BGButton("Сброс", "reset", actionListener);

        state.setBorder(new BGTitleBorder(" Счетчик обращений "));
        state.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        state.add(counterResetButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        JPanel lastLogon = new JPanel(new GridBagLayout());
        unlockButton = new BGButton("Разблокировать", "unlock", actionListener);

        lastLogon.setBorder(new BGTitleBorder("Последний вход"));
        lastLogon.add(lastLogonLabel, new GridBagConstraints(0, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 5, 5), 0, 0));
        lastLogon.add(unlockButton,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));

        // установка лимита
        JPanel limit = new JPanel(new GridBagLayout());
        BGButton setLimitButton = new BGButton("Применить", "setLimit", actionListener);

        group.add(limitDefault);
        group.add(limitOff);
        group.add(limitPersonal);
        // A personal limit must be at least 1, because a server limit of 0 means the limit is off.
        limitField.setMinValue(1L);
        // Starts disabled; the change listener below enables the field only while the personal
        // button is selected.
        limitField.setEnabled(false);

        limitPersonal.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    limitField.setEnabled(ContractSubPanel_WebStat.this.limitPersonal.getModel().isSelected());
                }
            });

        limit.setBorder(new BGTitleBorder(" Лимит обращений "));
        limit.add(limitDefault, new GridBagConstraints(0, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
            new Insets(0, 5, 5, 0), 0, 0));

        limit.add(limitOff, new GridBagConstraints(1, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
            new Insets(0, 5, 5, 5), 0, 0));

        limit.add(limitPersonal, new GridBagConstraints(2, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
            new Insets(0, 5, 5, 5), 0, 0));

        limit.add(limitField, new GridBagConstraints(3, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
            new Insets(0, 5, 5, 5), 0, 0));

        limit.add(setLimitButton, new GridBagConstraints(4, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 5, 5), 0, 0));

        tabbedPane.add(logonOkPanel, "Входы");
        tabbedPane.add(logonErrorPanel, "Ошибки");

        // Switching tabs reloads the newly selected log panel and re-inits its paging; the cast
        // holds because only log panels are added as tabs.
        tabbedPane.addChangeListener(
            e -> ((ContractSubPanel_WebStatLog) tabbedPane.getSelectedComponent()).setData(true));

        setLayout(new GridBagLayout());
        add(lastLogon, new GridBagConstraints(0, 0, 2, 1,
            1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        add(state, new GridBagConstraints(0, 1, 1, 1,
            0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        add(limit, new GridBagConstraints(1, 1, 1, 1,
            1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        add(tabbedPane, new GridBagConstraints(0, 2, 2, 1,
            1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void setParentComponent(ContractEditor contractEditor)
    {
        // The log panels need the editor too, since they read the contract id and kernel context
        // from it when loading.
        super.init(contractEditor);
        logonOkPanel.setParentComponent(contractEditor);
        logonErrorPanel.setParentComponent(contractEditor);
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Sends the change for the pressed button. Pressing "Сброс" adds reset=1. Pressing "Применить"
     * with the personal button selected and "50" typed adds mode=3 and limit=50.
     */
    public void reset(String actionCommand)
    {
        Request request = new Request();
        request.setModule(module);
        request.setAction("WebRequestLimit");
        request.setContractId(getContractId());

        if ("setLimit".equals(actionCommand)) {
            // установка лимита
            if (limitDefault.getModel().isSelected()) {
                // общий
                request.setAttribute("mode", "1");
            }
            else if (limitOff.getModel().isSelected()) {
                // отключен
                request.setAttribute("mode", "2");
            }
            else {
                // персональный
                request.setAttribute("mode", "3");
                // The field text is sent as typed; the server's answer sets the value shown
                // afterwards.
                request.setAttribute("limit", limitField.getText());
            }
        }
        else {
            // сброс счетчика или разблокировка
            request.setAttribute(actionCommand, "1");
        }

        // The response has the same form as a plain load, so the panel shows the server's state
        // after the change.
        setDocument(getDocument(request));
    }

    /**
     * A read-only fetch: the same request as reset but without any mode, limit or command
     * attribute.
     */
    @Override
    public void setData()
    {
        Request request = new Request();
        request.setModule(module);
        request.setAction("WebRequestLimit");
        request.setContractId(getContractId());

        setDocument(getDocument(request));
    }

    @Override
    public void setDocument(Document document)
    {
        // If the status check fails, every control keeps its previous content.
        if (ClientUtils.checkStatus(document)) {
            Element limitNode = XMLUtils.selectElement(document, "//web_limit");
            // A missing limit attribute falls back to -1, which selects the general mode below.
            int limit = Utils.parseInt(limitNode.getAttribute("limit"), -1);
            int configLimit = Utils.parseInt(limitNode.getAttribute("configLimit"));
            int status = Utils.parseInt(limitNode.getAttribute("status"));
            int count = Utils.parseInt(limitNode.getAttribute("count"), 0);

            // Example: limit -1 selects "Общий", 0 selects "Отключен", and 25 selects
            // "Персональный" with "25" in the field. The field's enabled state is set here too, so
            // it stays right whether or not the change listener fires.
            if (limit < 0) {
                limitDefault.setSelected(true);
                limitField.setEnabled(false);
            }
            else if (limit == 0) {
                limitOff.setSelected(true);
                limitField.setEnabled(false);
            }
            else {
                limitPersonal.setSelected(true);
                limitField.setEnabled(true);
                limitField.setText(String.valueOf(limit));
            }

            // configLimit is the general limit shown beside the general option. For example 0
            // gives "Общий (Отключен)" and 100 gives "Общий  (100)".
            if (configLimit == 0) {
                limitDefault.setText("Общий (Отключен)");
            }
            else {
                limitDefault.setText("Общий  (" + configLimit + ")");
            }

            // Example: count 7 with status 0 shows 7 padded with spaces, and with status 1 it
            // shows "7 [заблок.]".
            if (status == 0) {
                label.setText("     " + String.valueOf(count) + "     ");
            }
            else {
                label.setText(count + " [заблок.]");
            }

            StringBuilder sb = new StringBuilder();

            Element lastLogon = XMLUtils.selectElement(document, "//lastLogon");
            // No lastLogon element means no logon has been recorded, so there is nothing to
            // unlock.
            if (lastLogon == null) {
                sb.append("Нет данных");
                unlockButton.setVisible(false);
            }
            else {
                String ip = lastLogon.getAttribute("ip");
                String datetime = lastLogon.getAttribute("datetime");
                // counter is the number of consecutive failed logons. If it is negative or
                // missing, nothing is appended and the unlock button keeps its current visibility.
                int counter = Utils.parseInt(lastLogon.getAttribute("counter"), -1);
                if (counter == 0) {
                    sb.append("Статус: OK в ");
                    sb.append(datetime);
                    sb.append(" с ");
                    sb.append(ip);
                    unlockButton.setVisible(false);
                }
                else if (counter > 0) {
                    sb.append("Статус: ОШИБКА (подряд раз: ");
                    sb.append(counter);
                    sb.append(") последняя в ");
                    sb.append(datetime);
                    sb.append(" с ");
                    sb.append(ip);
                    unlockButton.setVisible(true);
                }
            }

            lastLogonLabel.setText(sb.toString());
        }
    }
}
