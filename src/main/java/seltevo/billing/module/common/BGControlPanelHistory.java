/*
 * Keeps a bounded list of visited string items with a cursor and offers back and forward buttons,
 * each with a drop-down list, to move that cursor. addToHistory appends new items and moves the
 * cursor to the end; the buttons and menu items only move the cursor, refresh the enabled state
 * through resetEnabled and then call the single action listener, which can read the new position
 * through getCurrentItem. The cursor is -1 only while the list is empty, and every path that
 * changes the cursor or the list ends in resetEnabled.
 */
package seltevo.billing.module.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public class BGControlPanelHistory extends JPanel
{
    private List<String> historyList = new ArrayList<String>();
    /**
     * Index of the current item; -1 while the list is empty.
     */
    private int currentHistotyIndex = -1;

    /**
     * Single listener, set through setActionListener; every handler calls it directly, so it has
     * to be set before any button is used.
     */
    private ActionListener actionListener; 
    
    private BGButton buttonHistoryBackward = new BGButton();
    private BGButton buttonHistoryBackwardList = new BGButton();
    private BGButton buttonHistoryForward = new BGButton();
    private BGButton buttonHistoryForwardList = new BGButton();
    
    /**
     * Picks which side of the cursor the drop-down list shows.
     */
    private enum DirectMode { BACK, FORWARD };
    
    /**
     * Limit applied in addToHistory; each add removes at most one oldest entry, so lowering it
     * later does not shrink a list that is already longer.
     */
    private int maxHistoryLenght = 10;
    
    private static final int MAX_TEXTLEN_POPUP = 50; 
    
    public BGControlPanelHistory()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    private void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());
        
        buttonHistoryBackward.setIcon(ClientUtils.getIcon("arrow_left.png"));
        buttonHistoryBackward.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){

                // At the oldest entry the cursor stays put, yet the listener is still called.
                if(currentHistotyIndex > 0)
                    currentHistotyIndex--;
                
                resetEnabled();

                actionListener.actionPerformed(e);
            }
        });
        
        // Narrow list buttons: width forced to 16 pixels while the default preferred height is
        // kept.
        Dimension d = buttonHistoryBackwardList.getPreferredSize();
        d.width = 16;
        buttonHistoryBackwardList.setPreferredSize(d);
        buttonHistoryBackwardList.setBorder(null);
        buttonHistoryBackwardList.setIcon(ClientUtils.getIcon("item_down.png"));
        // The listener runs right after the menu opens, before any item is chosen and with the
        // cursor unchanged; choosing an item calls it again.
        buttonHistoryBackwardList.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                
                showPopupMenu(DirectMode.BACK);
                
                resetEnabled();

                actionListener.actionPerformed(e);
            }
        });
        
        buttonHistoryForward.setIcon(ClientUtils.getIcon("arrow_right.png"));
        buttonHistoryForward.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                
                if(currentHistotyIndex < historyList.size() - 1)
                    currentHistotyIndex++;
                
                resetEnabled();
                
                actionListener.actionPerformed(e);
            }
        });
        
        d = buttonHistoryForwardList.getPreferredSize();
        d.width = 16;
        buttonHistoryForwardList.setPreferredSize(d);
        buttonHistoryForwardList.setBorder(null);
        buttonHistoryForwardList.setIcon(ClientUtils.getIcon("item_down.png"));
        buttonHistoryForwardList.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                
                showPopupMenu(DirectMode.FORWARD);
                
                resetEnabled();

                actionListener.actionPerformed(e);
            }
        });
        
        add(buttonHistoryBackward, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        
        add(buttonHistoryBackwardList, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        add(buttonHistoryForward, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        
        add(buttonHistoryForwardList, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        
        resetEnabled();
    }
    
    /**
     * Lists older items from index 0 to the one before the cursor, or newer items from after the
     * cursor to the end; with the cursor at 3 in six items, BACK shows 0 to 2 and FORWARD shows 4
     * and 5. The menu opens below the matching arrow button rather than the list button, and each
     * entry's text is cut to 50 characters.
     */
    protected void showPopupMenu(DirectMode directMode){
        
        JPopupMenu menu = new JPopupMenu();
        
        int indexBegin = -1;
        int indexEnd = -1;
        
        BGButton invokerControl = null;
        switch (directMode)
        {
            case BACK:
                indexBegin = 0;
                indexEnd = currentHistotyIndex - 1;
                invokerControl = buttonHistoryBackward;
                break;

            case FORWARD:
                indexBegin = currentHistotyIndex + 1;
                indexEnd = historyList.size() - 1;
                invokerControl = buttonHistoryForward;
                break;
        }
        
        for(int index = indexBegin; index <= indexEnd; index++)
        {
            String historyItem = historyList.get(index);

            JMenuItem menuItem = new JMenuItem();
            menuItem.setText(historyItem.substring(0, Math.min(historyItem.length(), MAX_TEXTLEN_POPUP)));

            // Effectively final copy of the loop index for the menu item's listener.
            int findex = index;

            menuItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){

                    currentHistotyIndex = findex;

                    resetEnabled();

                    actionListener.actionPerformed(e);
                }
            });

            menu.add(menuItem);
        }
        
        menu.show(invokerControl, 0, invokerControl.getHeight());
    }
    
    /**
     * Back needs an item before the cursor, so the cursor must be at least 1; forward needs one
     * after it, so cursor 2 in four items enables it and cursor 3 does not.
     */
    private void resetEnabled(){
        buttonHistoryBackward.setEnabled(currentHistotyIndex >= 1);
        buttonHistoryBackwardList.setEnabled(currentHistotyIndex >= 1);
        buttonHistoryForward.setEnabled(currentHistotyIndex >= 0 && currentHistotyIndex <= historyList.size() - 2);
        buttonHistoryForwardList.setEnabled(currentHistotyIndex >= 0 && currentHistotyIndex <= historyList.size() - 2);
    }
    
    /**
     * A null item or one equal to the current last entry leaves the list unchanged. A new item is
     * appended after the last entry even when the cursor sits earlier, so later entries are kept;
     * with the limit 10, the eleventh add drops entry 0 and the cursor moves from 10 to 9, still
     * on the new item.
     */
    public void addToHistory(String item){
        
        if(item != null)
        {
            if(historyList.size() == 0 || !historyList.get(historyList.size()-1).equals(item))
            {
                historyList.add(item);   
                
                currentHistotyIndex = historyList.size() - 1;
                
                if(historyList.size() > maxHistoryLenght)
                {
                    historyList.remove(0);
                    currentHistotyIndex --;
                }
            }
        }

        resetEnabled();
    }
    
    public void setActionListener(ActionListener actionListener)
    {
        this.actionListener = actionListener;
    }
    
    /**
     * Null while the history is empty.
     */
    public String getCurrentItem(){
        String ret = null;
        if(currentHistotyIndex != -1)
            ret = historyList.get(currentHistotyIndex);
        return ret;
    }

    public void setMaxHistoryLenght(int maxHistoryLenght)
    {
        this.maxHistoryLenght = maxHistoryLenght;
    }
}
