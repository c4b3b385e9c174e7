/*
 * Wraps a word-wrapping JTextArea in a scroll pane, with an optional titled border and helpers
 * that fix its width or height. Focus listeners added to the panel are registered with the panel
 * as usual and are also kept in a separate list. Focus losses of the inner text area are forwarded
 * to that list, so callers can react when editing in the area ends.
 */
package ru.seltevo.common.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;

/**
 * Кастомная многострочная компонента для ввода.
 */
public class BGControlPanelTextArea extends JPanel {

	private TitledBorder titledBorder;
    private JTextArea jTextArea = new JTextArea();

	public BGControlPanelTextArea() {
		this(null,0);
	}
	
	public BGControlPanelTextArea(int topInset) {
		this(null,topInset);
	}

	public BGControlPanelTextArea(String title) {
		this(title,0);
	}

	/**
	 * topInset is the gap above the scroll pane; a null title leaves the panel without a border.
	 */
	public BGControlPanelTextArea(String title,int topInset) {
		super();

		jTextArea.setMargin( new Insets(3,3,3,3) );

		if( title != null )
			setTitle(title);

		jTextArea.setLineWrap(true);
        jTextArea.setWrapStyleWord(true);
		jTextArea.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                jTextArea_focusLost(e);
            }
		});

		setLayout( new GridBagLayout() );
		add( new JScrollPane(jTextArea), new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(topInset,3,3,3), 0, 0) );
	}
    
    public String getText() {
        return jTextArea.getText();
    }

    public void setText(String txt) {
        jTextArea.setText(txt);
    }

    public JTextArea getJTextArea() {
        return jTextArea;
    }

	/**
	 * The border is created on the first call and only retitled afterwards, so repeated calls keep
	 * a single border.
	 */
	public void setTitle(String title){
		if( titledBorder == null ) {
			titledBorder = new BGTitleBorder( title );
			setBorder( titledBorder );
		}else
			titledBorder.setTitle( title );
	}
	
    /**
     * Keeps the current preferred height and fixes both the minimum and the preferred width; for
     * example, setWidthSize(200) on a panel that prefers 150 by 80 makes both sizes 200 by 80.
     */
    public void setWidthSize(int size) {
    	int height = getPreferredSize().height;
    	setMinimumSize( new Dimension(size,height) );
    	setPreferredSize( new Dimension(size,height) );
    }
    
    /**
     * Works like setWidthSize but keeps the current preferred width and fixes the height.
     */
    public void setHeightSize(int size) {
    	int width = getPreferredSize().width;
    	setMinimumSize( new Dimension(width,size) );
    	setPreferredSize( new Dimension(width,size) );
    }

	private transient Vector<FocusListener> focusListeners; 
    
	public synchronized void removeFocusListener(FocusListener l) {
		super.removeFocusListener( l );
        if (focusListeners != null && focusListeners.contains(l)) {
            Vector<FocusListener> v = new Vector<>();
            v.addAll( focusListeners );
            v.removeElement(l);
            focusListeners = v;
        }
    }

	/**
	 * Copy-on-write like removeFocusListener: the list is replaced rather than changed, so a fire
	 * loop already running keeps its own snapshot, and a listener already in the list is not added
	 * to it twice.
	 */
	public synchronized void addFocusListener(FocusListener l) {
		super.addFocusListener( l );
        Vector<FocusListener> v = new Vector<>();
        if( focusListeners != null )
            v.addAll( focusListeners );
        if( !v.contains(l) ){
            v.addElement(l);
            focusListeners = v;
        }
    }
	
    protected void fireFocusGained( FocusEvent e ) {
        if( focusListeners != null ) {
            Vector<FocusListener> listeners = focusListeners;
            int count = listeners.size();
            for( int i = 0; i < count; i++ )
                listeners.elementAt( i ).focusGained( e );
        }
    }
 
    /**
     * Iterates over the vector referenced at entry, so an add or remove made meanwhile does not
     * affect it.
     */
    protected void fireFocusLost( FocusEvent e ) {
        if( focusListeners != null ) {
            Vector<FocusListener> listeners = focusListeners;
            int count = listeners.size();
            for( int i = 0; i < count; i++ )
                listeners.elementAt( i ).focusLost( e );
        }
    }

    private void jTextArea_focusLost(FocusEvent e) {
        fireFocusLost( e );
    }
	
}
