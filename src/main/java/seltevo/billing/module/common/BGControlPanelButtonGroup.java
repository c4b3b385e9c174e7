/*
 * Row of toggle buttons placed left to right, each known by its action command. The buttons are
 * either mutually exclusive through a ButtonGroup or toggled independently. They are stored in a
 * map keyed by command, so addActionListener reaches only buttons already added and must follow
 * them. Selection is read as one command in grouped mode, or as every selected command turned into
 * one string by Utils.toString otherwise.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ru.seltevo.common.Utils;

public class BGControlPanelButtonGroup extends JPanel
{
    private ButtonGroup buttonGroup = null;
    /**
     * Keyed by command: a second button with the same command replaces the map entry while the
     * first stays on the panel.
     */
    private Map<String, JToggleButton> buttons = new HashMap<>();
    
    public BGControlPanelButtonGroup()
    {
        this(true);
    }
    
    public BGControlPanelButtonGroup(boolean grupped)
    {
        super();

        setLayout(new GridBagLayout());
        
        if(grupped)
        {
            this.buttonGroup = new ButtonGroup();
        }
    }
    
    public void addActionListener(ActionListener actionListener)
    {
        for(JToggleButton button : buttons.values())
        {
            button.addActionListener(actionListener);
        }
    }
    
    /**
     * In grouped mode, returns null when no button is on.
     */
    public String getSelectedCommand()
    {
        if(buttonGroup != null) {
            return buttonGroup.getSelection() != null ? buttonGroup.getSelection().getActionCommand() : null;
        } else {
            return Utils.toString(getSelectedCommands());
        }
    }
    
    /**
     * Order follows HashMap iteration, not the order the buttons were added.
     */
    public List<String> getSelectedCommands() {
        List<String> commands = new ArrayList<>();
        for(JToggleButton button : buttons.values())
        {
            if(button.isSelected()) {
                commands.add(button.getActionCommand());
            }
        }
        
        return commands;
    }
    
    public void addButton(String title, String command, boolean selected)
    {
        JToggleButton button = new JToggleButton(title, selected);
        button.setActionCommand(command);
        
        if(buttonGroup != null)
        {
            buttonGroup.add(button);
        }
        
        // Grid column equals the number of buttons so far, so each new button goes right of the
        // last with a 5-pixel gap; the third button lands in column 2.
        add(button, new GridBagConstraints(buttons.size(), 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        buttons.put(command, button);
    }
    
    public void addButton(String title, String command)
    {
        addButton(title, command, false);
    }

    /**
     * A command without a button fails on lookup; the exception is caught and the selection stays
     * as it was. In grouped mode selecting one button turns the others off.
     */
    public void setSelectedCommand(String command)
    {
        try
        {
            buttons.get(command).setSelected(true);
        }
        catch(Exception e)
        {
        }
    }    
}
