/*
 * Bottom-placed tabbed pane for contract and other client tabs, with a right-click menu for
 * copying and closing tabs and a tiled background image drawn while no tabs are open. The
 * constructor first runs init(), which picks either the look-and-feel panel colour or the
 * background image from the "bg.enable" client setting. It then adds a mouse listener that shows
 * the lazily built popup only over a tab. It also adds a change listener that, when a BGTabPanel
 * whose id starts with "contract_" is selected, asks ContractService to update that contract's
 * history record. getContracts relies on the same id prefix to list the open contracts.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.BGTabbedPane;
import seltevo.billing.module.common.ClosableTabbedPaneUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.TabbedPaneUI;

import ru.seltevo.bgbilling.client.action.ActionCloseContracts;
import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;

public class ContractTabbedPane extends BGTabbedPane
{
	private Image image = null;
	private JPopupMenu popupMenu = null;
	/**
	 * Self-reference for the anonymous listeners below, where a bare this would mean the listener
	 * object.
	 */
	final ContractTabbedPane contractTabbedPane = this;

	public ContractTabbedPane()
	{
		super(JTabbedPane.BOTTOM);

		init();

		setFocusable(false);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent event)
			{
				// tabForCoordinate returns -1 when the point is not over a tab, so right-clicks on
				// empty strip area show no menu.
				if(SwingUtilities.isRightMouseButton(event))
					if(getUI().tabForCoordinate(contractTabbedPane, event.getX(), event.getY()) >= 0)
						getPopupMenu().show(contractTabbedPane, event.getX(), event.getY());
			}
		});

		addChangeListener(event -> {
			Component component = getSelectedTab();
			if(component != null && component instanceof BGTabPanel)
			{
				BGTabPanel panel = (BGTabPanel) component;

				String panelId = panel.getTabId();
				// Only contract tabs trigger a history update; any other BGTabPanel returns here.
				if(!panelId.startsWith("contract_"))
				{
					return;
				}
				contractHistory(((BGTabPanel) component).getContext());
			}
		});
	}

	private void contractHistory(final ClientContext clientContext)
	{
		int contractId = clientContext.getContractId();
		// An id of zero or below means no contract is bound to the context, so no service call is
		// made.
		if(contractId <= 0)
			return;

		ContractService contractService = clientContext.getPort(ContractService.class);
		// The service call is wrapped in Async.ofWithTry rather than called directly inside the
		// change listener.
		Async.ofWithTry(() -> contractService.updateContractHistoryRecord(contractId));
	}

	private void init()
	{
		// The setting defaults to "1", so the image is used unless it is set to exactly "0"; a
		// missing Panel.background colour leaves the current background unchanged.
		if("0".equals(ClientSetup.getInstance().get("bg.enable", "1")))
		{
			Color clr = UIManager.getColor("Panel.background");
			if(clr != null)
				setBackground(clr);
		}
		else
		{
			// If the resource is not found, setImage(String) does nothing and image stays null, so
			// paint only fills the background.
			setImage("/img/background.gif");
		}
	}

	public void setImage(Image image)
	{
		this.image = image;
		if(image != null)
		{
			// AWT reports -1 for a width or height that is not yet known, so an image that is
			// still loading gives an unusable preferred size.
			setPreferredSize(new java.awt.Dimension(image.getWidth(this),
					image.getHeight(this)));
		}
	}

	public void setImage(URL url)
	{
		// waitForAll blocks until the image has loaded, so the width and height read below are
		// real sizes.
		MediaTracker mt = new MediaTracker(this);
		image = getToolkit().createImage(url);
		mt.addImage(image, 1);
		try
		{
			mt.waitForAll();
		}
		catch(InterruptedException e)
		{
			// On interrupt the image is dropped, and the preferred size is left as it was.
			image = null;
		}
		if(image != null)
		{
			setPreferredSize(new Dimension(image.getWidth(this),
					image.getHeight(this)));
		}
	}

	public void setImage(String path)
	{
		URL url = ContractTabbedPane.class.getResource(path);
		if(url != null)
			setImage(url);
	}

	@Override
	public void paint(Graphics g)
	{
		// Any child component means tabs exist, so normal painting runs; the tiled image appears
		// only on an empty pane.
		if(getComponentCount() > 0)
		{
			super.paint(g);
		}
		else
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			if(image != null)
			{
				int w = image.getWidth(this);
				int h = image.getHeight(this);
				// Tiles from the top-left corner in steps of the image size; for example, a 100x50
				// image on a 250x120 pane is drawn at x 0, 100, 200 and y 0, 50, 100, giving nine
				// draws with the edge tiles clipped.
				for(int x = 0; x < getWidth(); x += w)
					for(int y = 0; y < getHeight(); y += h)
						g.drawImage(image, x, y, this);
			}
		}
	}

	@Override
	public void setUI(TabbedPaneUI ui)
	{
		// The ui argument is ignored, so every install, including look-and-feel updates, gets a
		// ClosableTabbedPaneUI.
		super.setUI(new ClosableTabbedPaneUI());
	}

	/**
	 * Copies the tab array into a new list in tab order.
	 */
	public List<JPanel> getTabList()
	{
		List<JPanel> tabList = new ArrayList<JPanel>();

		JPanel[] tabs = getTabs();
		for(int index = 0; index < tabs.length; index++)
		{
			tabList.add(tabs[index]);
		}

		return(tabList);
	}

	/**
	 * Only AbstractTabPanel entries are added, each with its tab id as the title; other panels are
	 * skipped, and a null list does nothing.
	 */
	public void setTabList(List<JPanel> tabList)
	{
		if(tabList != null)
		{
			for(JPanel tab : tabList)
			{
				if(tab instanceof AbstractTabPanel)
				{
					super.addTab(((AbstractTabPanel) tab).getTabId(), (AbstractTabPanel) tab);
				}
			}
		}
	}

	/**
	 * Built on the first right-click and reused afterwards.
	 */
	private JPopupMenu getPopupMenu()
	{
		if(popupMenu == null)
		{
			popupMenu = new JPopupMenu();
			popupMenu.add(new JMenuItem("Новая вкладка ...")
			{
				{
					addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent event)
						{
							// The menu acts on the selected tab, which the copy is made from.
							Component currentTab = getSelectedTab();

							try
							{
								if(currentTab instanceof BGTabPanel)
								{
									String tabTitle = (String) JOptionPane.showInputDialog(JOptionPane.getRootFrame(),
											"Название новой вкладки", "Запрос", JOptionPane.QUESTION_MESSAGE, null, null,
											((BGTabPanel) currentTab).getTabTitle());
									// Cancel in the dialog returns null, so no tab is added.
									if(tabTitle != null)
									{
										addCopyTab(((BGTabPanel) currentTab).getCopyTabPanel(tabTitle));
									}
								}
								else if(currentTab instanceof BGUTabPanel)
								{
									String tabTitle = (String) JOptionPane.showInputDialog(JOptionPane.getRootFrame(),
											"Название новой вкладки", "Запрос", JOptionPane.QUESTION_MESSAGE, null, null,
											((BGUTabPanel) currentTab).getTabTitle());

									if(tabTitle != null)
									{
										addCopyTab(((BGUTabPanel) currentTab).getCopyTabPanel(tabTitle));
									}
								}
							}
							catch(Exception e)
							{
								// Failures while copying are only printed and are not rethrown.
								e.printStackTrace();
							}
						}
					});
				}
			});

			popupMenu.addSeparator();
			popupMenu.add(new JMenuItem("Закрыть вкладку")
			{
				{
					addActionListener(new ActionListener()
					{

						@Override
						public void actionPerformed(ActionEvent event)
						{
							removeSelectedTab();
						}
					});
				}
			});
			popupMenu.add(new JMenuItem("Закрыть вкладки ...")
			{
				{
					addActionListener(new ActionListener()
					{

						@Override
						public void actionPerformed(ActionEvent event)
						{
							new ActionCloseContracts().actionPerformed(event);
						}
					});
				}
			});

			popupMenu.add(new JMenuItem("Закрыть вкладки слева")
			{
				{
					addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent event)
						{
							Component currentTab = getSelectedTab();

							// Walks the tabs in order, removing each one until it reaches the
							// selected tab; if no tab is selected, the loop removes every tab.
							for(JPanel panel : getTabs())
							{
								if(panel.equals(currentTab))
									break;
								removeTab(panel);
							}
						}
					});
				}
			});
			popupMenu.add(new JMenuItem("Закрыть вкладки справа")
			{
				{
					addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent event)
						{
							Component currentTab = getSelectedTab();

							JPanel[] tabs = getTabs();
							// Mirror of the left-close loop, walking from the last tab back to the
							// selected one.
							for(int index = tabs.length - 1; index > -1; index--)
							{
								if(tabs[index].equals(currentTab))
									break;
								removeTab(tabs[index]);
							}
						}
					});
				}
			});
		}
		return(popupMenu);
	}

	public List<ContractIdTitleComment> getContracts()
	{
		List<ContractIdTitleComment> list = new ArrayList<ContractIdTitleComment>();

		for(int index = 0; index < getTabCount(); index++)
		{
			Component comp = getComponentAt(index);
			if(comp != null && comp instanceof BGTabPanel)
			{
				BGTabPanel panel = (BGTabPanel) comp;

				String panelId = panel.getTabId();
				if(!panelId.startsWith("contract_"))
				{
					continue;
				}

				String title = panel.getTabTitle();
				String comment = "";

				// Only ContractEditor tabs supply a comment; others keep the empty string.
				if(comp instanceof ContractEditor)
					comment = String.valueOf(((ContractEditor) comp).getAttribute("contractComment"));

				// substring(9) strips the nine-character "contract_" prefix, so "contract_1234"
				// yields id 1234 through Utils.parseInt.
				list.add(new ContractIdTitleComment(Utils.parseInt(panelId.substring(9)), title, comment));
			}
		}

		return(list);
	}
}
