/*
 * Builds a help window with an index tree on the left and a text pane plus status line on the
 * right, and keeps one such window per key string. getHelpSystem is the entry point: it looks the
 * key up in a static table and builds and stores a new frame only on a miss, so later calls with
 * the same key return the same frame. The constructor lays out components through jbInit, then
 * sizes the frame to the screen minus 100 pixels each way and centers it. main does the same
 * lookup for a key given on the command line.
 */
package ru.seltevo.bgbilling.client.help;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;

public class HelpSystem extends JFrame
{
	/**
	 * Hashtable<String, HelpSystem> - контейнер для хранения справочных систем. ключем является строка-параметр(название раздела, к которому надо посмотреть справку).
	 */
	private static Hashtable<String, HelpSystem> helpSystems = new Hashtable<String, HelpSystem>(3);

	/**
	 * Text area on the right, left empty here and wrapped in a scroll pane by jbInit.
	 */
	JTextPane loTextAreaHelp=new JTextPane();
	JTree loTreeIndexHelp=new JTree();


    /**
     * Construct the frame
     */
    public HelpSystem() {
        // Layout errors are printed rather than thrown, so construction still completes with
        // whatever components were added.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
           pack();
           // The size must be set before centering, because moveWindowToCenterScreen reads
           // getSize; this size replaces the one pack chose. On a 1920x1080 screen the frame
           // becomes 1820x980.
           Dimension loScreenSize = getToolkit().getScreenSize();
           this.setSize(loScreenSize.width-100, loScreenSize.height-100);
           moveWindowToCenterScreen();
    }

    /**
     * Main method
     */
    public static void main(String[] args) {
    	
    	// Without a key argument the program prints a message and exits with status 0.
    	if(args.length==0){
    		System.out.println("Not found parameter - keyString");
    		System.exit(0);
    	}
    	
    	HelpSystem loHelpSystem = getHelpSystem(args[0]);
    	loHelpSystem.setVisible(true);
    }
    
    /**
     * Возвращает справочную систему для параметра (один экземпляр для каждого параметра).
     */
    public static HelpSystem getHelpSystem(String keyString){
    	HelpSystem loHelpSystem=null;
    	// A null key skips the lookup, and Hashtable.put then throws NullPointerException after a
    	// new frame has already been built.
    	if (keyString != null && helpSystems.containsKey(keyString)) {
    		loHelpSystem = helpSystems.get(keyString);
    	}else{
    		loHelpSystem = new HelpSystem();
    		helpSystems.put(keyString, loHelpSystem);
    	}
		
		return loHelpSystem;
    }


    /**
     * Current JFrame initialization
     * @throws Exception
     */
    private void jbInit() throws Exception {
    	JPanel loPanelTreeTop = new JPanel();
    	JPanel loPanelTextArea = null;
    	JSplitPane jSplitPane = new JSplitPane();
    	JLabel loLabelStatus=null;
    	
    	// A single space rather than an empty string gives the status label the height of a text
    	// line.
    	loLabelStatus=new JLabel(" ");
    	loLabelStatus.setBorder(BorderFactory.createLoweredBevelBorder());

        // A hidden root and a toggle click count of 1 make top-level entries appear directly and
        // expand on a single click.
        loTreeIndexHelp.setRootVisible(false);
        loTreeIndexHelp.setRowHeight(15);
        loTreeIndexHelp.setToggleClickCount(1);
        
    	//begin: Конструируем textarea
    	loPanelTextArea=new JPanel(new GridBagLayout());
    	// Row 0 takes all extra space (weights 1.0, fill BOTH); the status label in row 1 has
    	// weighty 0, so it only stretches horizontally.
    	loPanelTextArea.add(new JScrollPane(loTextAreaHelp), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	            	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    	loPanelTextArea.add(loLabelStatus, new GridBagConstraints(0, 1, 1, 1, 1.0, 0
    			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    	//end: Конструируем textarea
        jSplitPane.setDividerSize(5);
        jSplitPane.add(new JScrollPane(loTreeIndexHelp), JSplitPane.LEFT);
        jSplitPane.add(loPanelTextArea,  JSplitPane.RIGHT);
        // The tree side starts 200 pixels wide and the text side gets the rest.
        jSplitPane.setDividerLocation(200);

        setTitle("Справочная система");
        getContentPane().setLayout(new GridBagLayout());
        // Row 0 holds an empty panel that stretches only horizontally; row 1 holds the split pane,
        // which absorbs all remaining height inside a 2-pixel inset.
        getContentPane().add(loPanelTreeTop, new GridBagConstraints(0, 0, 1, 1, 1.0, 0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(jSplitPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }
    
    /**
     * Размещение текущего фрейма по центру экрана
     * 
     */
    private void moveWindowToCenterScreen(){
    	Dimension laScreenSize = getToolkit().getScreenSize();
    	Dimension laCurrentFrameSize=this.getSize();
    	
    	// The unsigned shift halves each spare margin; with the constructor's sizing both margins
    	// are 100, giving a location of (50, 50).
    	this.setLocation(((laScreenSize.width-laCurrentFrameSize.width)>>>1)
        		, ((laScreenSize.height-laCurrentFrameSize.height)>>>1));
    }
    
}
