/*
 * A base popup for result lists. It uses a BorderLayout, copies TextField.background as its color,
 * and sizes itself 800 pixels narrower and 400 pixels shorter than the main frame. The contract
 * service is fetched lazily from the client context.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import ru.seltevo.bgbilling.client.BGClient;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;

public class BGClientBaseResultPopup extends JPopupMenu {

    /**
     * Plain Color copy of the UI default. Swing treats non-UIResource colors as set by the program
     * and keeps them when the UI is updated.
     */
    protected Color bgColor;

    private ClientContext clientContext;

    private ContractService contractService;

    /**
     * Создает экземпляр.
     */
    public BGClientBaseResultPopup(ClientContext context) {
        super();
        clientContext = context;
        // Expects the look and feel to supply TextField.background as a ColorUIResource.
        bgColor = new Color(((ColorUIResource) UIManager.getDefaults().getColor("TextField.background")).getRGB());
        Dimension dimension = BGClient.getFrame().getSize();
        setLayout(new BorderLayout());
        setBackground(bgColor);
        // The frame size is read once here. A 1920×1080 frame gives a preferred size of 1120×680.
        setPreferredSize(new Dimension(dimension.width - 800, dimension.height - 400));
    }

    /**
     * Fetched on first use and cached for the life of the popup.
     */
    protected ContractService getContractService() {
        if (contractService == null) {
            contractService = clientContext.getPort(ContractService.class);
        }
        return contractService;
    }
}
