package ru.seltevo.bgbilling.client.about.client;

import seltevo.billing.module.common.BGDialog;
import seltevo.billing.module.common.DBInfoManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.common.Utils;

public class AboutDialog
    extends BGDialog
    implements ActionListener {
    
    /**
     * Looked up on the class path; if it is not found, jbInit() uses a blank 400x205 image
     * instead.
     */
    private static final String ABOUT_IMAGE_PATH = "/img/about.gif";
    
	/**
	 * Background border image.
	 *
	 */
	public class BackgroundBorder
	    implements Border {
	    
		/**
		 * The same object that gTop draws on, so text drawn in about() appears in the painted
		 * background.
		 */
		private final BufferedImage image;
	    
		public BackgroundBorder(BufferedImage image) {
			this.image = image;
		}
		/**
		 * Draws the image at the component origin and ignores the given bounds, so it acts as the
		 * panel's background and is not scaled.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		    g.drawImage(image, 0, 0, null);
		}
		/**
		 * Zero insets mean the border takes no layout space, so children sit on top of the image.
		 */
		public Insets getBorderInsets(Component c) {
		    return new Insets(0, 0, 0, 0);
		}
		public boolean isBorderOpaque() {
		    return true;
		}
	}
	
	/**
	 * Drawing context of the background image, created in jbInit(); about() needs it, so jbInit()
	 * must run first.
	 */
	private Graphics2D gTop;
    private JPanel panel;
    
	/**
	 * Image size recorded in jbInit() and used by about() to size the panel.
	 */
	private int imgheight;
	private int imgwidth;
    
	/**
	 * Any exception from building or loading is only printed, and the dialog is still shown,
	 * possibly without the report.
	 */
	public AboutDialog(boolean modal) {
		
		try {
			jbInit();
			about();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// For a modal dialog, setVisible(true) below blocks the caller until the window is closed.
		setModal(modal);
		this.repaint();
		pack();
		moveWindowToCenterScreen();
		setVisible(true);
	}
	
	/**
	 * Server "about" data, null until loaded.
	 */
	private JSONObject doc = null;
	
	/**
	 * Height of the report area; about() adds this minus 45 to the image height.
	 */
	private static final int MODULE_REPORT_SCROLL_HEIGHT = 200;
	
    /**
     * Overrides paint only to turn on text antialiasing before normal painting.
     */
    private JTextArea modulesReport = new JTextArea() {
        public void paint(Graphics g) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            super.paint(g);
        }
    };
    
    private JScrollPane moduleReportScroll = new JScrollPane(modulesReport);

    private void jbInit() throws Exception {
	    setResizable(false);
		getContentPane().setBackground(Color.white);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("О программе"); 
		
		getContentPane().setLayout(new GridBagLayout());
		
		panel = new JPanel(new GridBagLayout());
		getContentPane().add(panel, 
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0 ));
		
		JPanel bottomPanel = new JPanel(new GridBagLayout());
		
		panel.setBackground(Color.WHITE);
		panel.add(bottomPanel, 
			    new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
		
		// The end year is the current year at the moment the dialog is built.
		JLabel copyLabel = new JLabel("© 2002—" +
	            		new GregorianCalendar().get(GregorianCalendar.YEAR) + " ООО \"Вектор\". https://vendor.example")
				{
				    public void paint(Graphics g) {
				        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				        super.paint(g);
				    }
				};
        copyLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		
        bottomPanel.setOpaque(false);
        bottomPanel.add(moduleReportScroll, 
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(5, 5, 0, 5), 0, 0 ));
        bottomPanel.add(copyLabel, 
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 0), 0, 0 ));
        
        bottomPanel.setBackground(Color.WHITE);
        
        modulesReport.setOpaque(false);
        moduleReportScroll.setOpaque(false);
        moduleReportScroll.getViewport().setOpaque(false);
        modulesReport.setEditable(false);
        modulesReport.setFont(new Font("Dialog", Font.PLAIN, 9));
        
        // Width 0 lets the GridBag fill decide the width, while the height is fixed.
        moduleReportScroll.setMinimumSize(new Dimension(0, MODULE_REPORT_SCROLL_HEIGHT));
        moduleReportScroll.setPreferredSize(new Dimension(0, MODULE_REPORT_SCROLL_HEIGHT));

		modulesReport.setBorder(BorderFactory.createEmptyBorder(5,10,5,5));
		
		URL url = AboutDialog.class.getResource(ABOUT_IMAGE_PATH);
		BufferedImage image;
		if (url != null) {
		    image = ImageIO.read(url);
		} else {
		    // Fallback canvas so gTop and the border still have an image to work with.
		    image = new BufferedImage(400, 205, BufferedImage.TYPE_3BYTE_BGR);
		    image.getGraphics().setColor(Color.WHITE);
		    image.getGraphics().fillRect(0, 0, 400, 205);
		}
		panel.setBorder(new BackgroundBorder(image));
		imgheight = image.getHeight();
		imgwidth = image.getWidth();
		gTop = (Graphics2D) image.getGraphics();
		gTop.setBackground(new Color(255, 255, 255));
		gTop.setColor(new Color(0, 0, 0));
		gTop.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// Popup on the report offering to copy all the text; handled in actionPerformed by its
		// action command.
		modulesReport.addMouseListener(new MouseAdapter(){
		    public void mouse(final MouseEvent e) {
		        if(e.isPopupTrigger()) {
		            final JPopupMenu menu = new JPopupMenu();
		            JMenuItem item;
		            menu.add(item = new JMenuItem("Скопировать всё"));
		            item.addActionListener(AboutDialog.this);
		            item.setActionCommand("copyinfo");
		            menu.show(e.getComponent(), e.getX(), e.getY());
		        }
		    }
            // The popup trigger is checked on both press and release because platforms differ in
            // which event carries it.
            public void mousePressed(final MouseEvent e)
		    {
		        mouse(e);
			}


            public void mouseReleased(final MouseEvent e)
		    {
			    mouse(e);
			}			
		});
		
	}
	
    /**
     * The text is rebuilt from doc with isForCopy set, so the credits are left out; the menu lives
     * on the report, which about() hides when doc is null.
     */
    public void actionPerformed(ActionEvent e) {
        if("copyinfo".equals(e.getActionCommand())){
            Clipboard clpbrd=Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(makeVersionText(doc, true));
            clpbrd.setContents(stringSelection,null);
        }
    }
    
    /**
     * Adds prefix before each item from Utils.toList(lines, "\n") and ends each with a newline,
     * e.g. prefix "    " with "a\nb" gives "    a\n    b\n".
     */
    private static String prefixLines(
        String prefix,
        String lines)
    {
        StringBuilder sb = new StringBuilder(50);

        for (String line : Utils.toList(lines, "\n")){
            sb.append(prefix + line + "\n");
        }
        return sb.toString();
    }

    /**
     * Formats the current time as day.month.year hour:minute, zone name and numeric offset in zone
     * tzid, with the ID in brackets; returns "?" when Utils.notEmptyString rejects tzid.
     */
    private static String getClientTime(String tzid) {
        if (Utils.notEmptyString(tzid)) {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm z Z");
            df.setTimeZone(TimeZone.getTimeZone(tzid));
            return df.format(new Date()) + " (" + tzid + ")";
        } else {
            return "?";
        }
    }

    /**
     * Draws the slogan onto the background image, then fills the report or, without server data,
     * draws the OS/Java line instead, and resizes the panel to match.
     */
    private void about() {
		
    	gTop.setFont(new Font("Dialog", Font.ITALIC, 13));
		gTop.drawString("\"BGBilling\" — универсальная", 10, 115);
		gTop.drawString(" биллинговая система", 10, 130);
		
		
        // doc stays null when there is no active database or the service call fails; the error is
        // shown to the user.
        if(DBInfoManager.getManager().getActiveDBInfo() != null) {
		    try {
	            doc = new JSONObject(getContext().getPort(LicenseService.class).aboutGet());
	        } catch (Exception ex) {
	            ClientUtils.showErrorMessageDialog(ex);
	        }
		}

		if(doc != null) {

			moduleReportScroll.setVisible(true);

			modulesReport.setText(makeVersionText(doc, false));
			
			modulesReport.setCaretPosition(0);

		} else {

			moduleReportScroll.setVisible(false);

			gTop.setFont(new Font("Dialog", Font.BOLD, 11));
			
			gTop.setFont(new Font("Dialog", Font.ITALIC, 9));
			// Drawn below the slogan lines at y 115 and 130.
			gTop.drawString(Utils.getOsJavaVersion(false), 20, 160);
		}

		// For example, a 205-pixel-high image with the report visible gives 205 + 200 - 45 = 360.
		panel.setPreferredSize(new Dimension(imgwidth, imgheight + (moduleReportScroll.isVisible() ? MODULE_REPORT_SCROLL_HEIGHT - 45 : 0)));
		
		pack();
	}
	
    /**
     * Builds the report from the server's JSON: client and server versions, each module's version,
     * then the client's and server's environment, and the credits when isForCopy is false.
     */
    private static String makeVersionText(JSONObject doc, boolean isForCopy) {
        
        StringBuilder sb = new StringBuilder(50);

		sb.append("Информация о версии:\n\n");

		JSONObject client = doc.optJSONObject("client");
        JSONObject server = doc.optJSONObject("server");

        // The client, Java and server version lines appear only when a "server" object is present.
        if (server != null) {
            if (client != null) {
                String clientServerVersionstring = client.optString("versionstring");
                sb.append("  Клиент: " + clientServerVersionstring + "\n");
            }
            sb.append("    " + Utils.getOsJavaVersion(false) + "\n");
            try {
                // If the Java check fails, its message is added with each line marked as a
                // warning.
                Utils.checkJava();
            } catch (BGException e) {
                sb.append(prefixLines("    ВНИМАНИЕ: ", e.getMessage()));
            }

            sb.append("  Сервер: " + server.optString("versionstring") + "\n");
            sb.append("    " + server.optString("server") + "\n" + "\n");
        }

		JSONArray modules = doc.optJSONArray("modules");
		// Lists each module as "name: version", in the order the server sent them.
		for (int idx = 0; idx < modules.length(); ++idx) {
            JSONObject module = modules.getJSONObject(idx);
            String serName = module.optString("name");
            String versionstring = module.optString("versionstring");

            sb.append(String.format("  %s: %s\n", serName, versionstring));
		}
		

		// Client values come from this JVM, while server values are the strings the server
		// reported.
		sb.append("\nОкружение:\n\n");

		sb.append("  Клиент:\n");
		sb.append(prefixLines("    ", Utils.getOsJavaVersion(true)));
		
		sb.append("    memory (use/total/max): " + Utils.memoryStatusShort() + "\n");

		sb.append("    default tz: " + getClientTime(TimeZone.getDefault().getID()) + "\n");
		sb.append("    user tz: " + getClientTime(System.getProperty("user.timezone")) + "\n");
		sb.append("    locale: " + Locale.getDefault().toString() + "\n");
		sb.append("    charset jvm: " + Charset.defaultCharset().toString() + "\n");
		
		sb.append("  Сервер:\n");

		sb.append(prefixLines("    ", server.optString("serverfull")));

		sb.append("    default tz: " + server.optString("servertime") + "\n");
		
		sb.append("    memory (use/total/max): " + server.optString("memory") + "\n");
		
		sb.append("    db time: " + server.optString("serverdbtime") + "\n");
		sb.append("    db charset: " + server.optString("serverdbcharset") + "\n");
		
		sb.append("    locale: " + server.optString("serverlocale") + "\n");
        sb.append("    charset jvm: " + server.optString("servercharset") + "\n");
		
		sb.append("    uptime: " + server.optString("uptimestatus") + "\n");

        // The uptime warning line appears only when the server sent that key.
        if (server.has("uptimestatus_warning")) {
            sb.append("    ВНИМАНИЕ: " + server.optString("uptimestatus_warning") + "\n");
        }

		// Third-party credits appear only in the on-screen text, not in the copied text.
		if (! isForCopy) {
            sb.append("\nТретьи стороны:\n\n");

            sb.append("  Fugue Icons. Copyright © 2011 Taro Example. All rights reserved.\n");
            sb.append("    http://fugue-author.example/\n");

            sb.append("  Silk icon set. Copyright © John Sample. All rights reserved.\n");
            sb.append("    http://silk-author.example/lab/icons/silk/");
        }

        return sb.toString();		
	}
}
