/*
 * Shows a Swing window that converts a 32-bit IPv4 address between three notations: dotted quad,
 * eight-digit hexadecimal and unsigned decimal. Each notation has a text field, paste and copy
 * buttons, and a radio button. Focusing or pasting into a field selects its radio button. jButton1
 * then reads the selected field, reduces it to a long in 0..4294967295 and rewrites all three
 * fields from that number. The system clipboard is fetched once in the constructor and backs every
 * paste and copy button, and one window is shared through the static newInstance accessor.
 */
package ru.seltevo.bgbilling.kernel.util.ipcalc.client;

import seltevo.billing.module.common.BGFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The private constructor forces callers through newInstance, so the frame held in calculator is
 * the only instance.
 */
public class IPCalculator
    extends BGFrame
{
    /**
     * Stays non-null after the first newInstance call, even once jButton2 has disposed the window.
     */
    private static IPCalculator calculator = null;
    /**
     * Maps a nibble value 0..15 to its uppercase hex digit, and getHexValue indexes it once per
     * nibble.
     */
    public static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Assigned in the constructor after jbInit. The paste and copy handlers only read it when
     * clicked, so it is set by then.
     */
    Clipboard clipboard = null;
    ValueTextField ip_value = new ValueTextField();
    ValueTextField hex_value = new ValueTextField();
    ValueTextField dec_value = new ValueTextField();

    ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * The action commands "1", "2" and "3" are what jButton1_actionPerformed compares to pick the
     * source field. The IP button starts selected, so the group always has a selection to read.
     */
    SwitchRadionButton jRadioButton1 = new SwitchRadionButton("", true, "1", buttonGroup);
    SwitchRadionButton jRadioButton2 = new SwitchRadionButton("", false, "2", buttonGroup);
    SwitchRadionButton jRadioButton3 = new SwitchRadionButton("", false, "3", buttonGroup);
    JButton jButton1 = new JButton("Вычислить");
    JButton jButton2 = new JButton("Закрыть");
    JButton jButton3 = new JButton("Вставить");
    JButton jButton4 = new JButton("Копировать");
    JButton jButton5 = new JButton("Вставить");
    JButton jButton6 = new JButton("Копировать");
    JButton jButton7 = new JButton("Вставить");
    JButton jButton8 = new JButton("Копировать");
    /**
     * Bottom row holding jButton1 and jButton2, with stretching glue between them.
     */
    JPanel jPanel4 = new JPanel(new GridBagLayout());

    /**
     * Exceptions from jbInit are printed and swallowed, so the frame is still packed and returned
     * even if setup stopped partway.
     */
    private IPCalculator()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        pack();
        moveWindowToCenterScreen();
    }

    private void jbInit() throws Exception
    {
        ip_value.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                ip_value_focusGained(e);
            }
        });
        hex_value.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                hex_value_focusGained(e);
            }
        });
        dec_value.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                dec_value_focusGained(e);
            }
        });
        jButton1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton1_actionPerformed(e);
            }
        });
        // Hides and disposes the frame, but calculator still refers to it, so a later newInstance
        // returns this same object.
        jButton2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        });
        // Each paste button first selects its field's radio button, so the next calculation
        // converts from the pasted text.
        jButton3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jRadioButton1.setSelected(true);
                insertValue(ip_value);
            }
        });
        jButton4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                copyValue(ip_value);
            }
        });
        jButton5.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jRadioButton2.setSelected(true);
                insertValue(hex_value);
            }
        });
        jButton6.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                copyValue(hex_value);
            }
        });
        jButton7.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jRadioButton3.setSelected(true);
                insertValue(dec_value);
            }
        });
        jButton8.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                copyValue(dec_value);
            }
        });
        jPanel4.add(jButton1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel4.add(jButton2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The glue column alone has weightx 1.0 and takes all extra width, pushing jButton1 to the
        // left edge and jButton2 to the right.
        jPanel4.add(Box.createGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        setTitle("IP калькулятор");

        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(
            getPanel(" IP адрес ", ip_value, jButton3, jButton4, jRadioButton1),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));
        getContentPane().add(
            getPanel(" HEX адрес ", hex_value, jButton5, jButton6, jRadioButton2),
            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));
        getContentPane().add(
            getPanel(" DEC адрес ", dec_value, jButton7, jButton8, jRadioButton3),
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));
        getContentPane().add(jPanel4,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 10, 10, 10), 0, 0));
    }

    /**
     * Builds one bordered row: the radio button in column 0, the field in column 1 taking the
     * spare width, then the paste and copy buttons.
     */
    private JPanel getPanel(String title, ValueTextField value, JButton pasteButton, JButton copyButton,
        SwitchRadionButton switchButton)
    {
        JPanel jPanel = new JPanel(new GridBagLayout());
        jPanel.setBorder(new PanelTitledBorder(title));

        jPanel.add(value, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        jPanel.add(pasteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        jPanel.add(copyButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        jPanel.add(switchButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        return jPanel;
    }

    /**
     * The selected radio button's action command chooses the source text, which is parsed into a
     * long and masked to the low 32 bits. All three fields, the source included, are then
     * rewritten from that value, so the source text comes back normalised.
     */
    void jButton1_actionPerformed(ActionEvent e)
    {
        String actionCommand = buttonGroup.getSelection().getActionCommand();

        if("1".equals(actionCommand)) // ip to others
        {
            long val = 0;
            try
            {
                StringTokenizer st = new StringTokenizer(ip_value.getText(), ".");
                if(st.hasMoreTokens())
                    val |= Long.parseLong(st.nextToken()) << 24;
                if(st.hasMoreTokens())
                    val |= Long.parseLong(st.nextToken()) << 16;
                if(st.hasMoreTokens())
                    val |= Long.parseLong(st.nextToken()) << 8;
                if(st.hasMoreTokens())
                    val |= Long.parseLong(st.nextToken());
            }
            catch(Exception e1)
            {
            }

            // A non-numeric part ends parsing silently and keeps the bytes already OR-ed in. The
            // mask then leaves only the low 32 bits, which the formatters below rely on.
            val = val & 0xFFFFFFFFL;
            ip_value.setText(getIpValue(val));
            hex_value.setText(getHexValue(val));
            dec_value.setText(String.valueOf(val));
        }
        else if("2".equals(actionCommand)) // hex to others
        {
            long val = 0;
            try
            {
                val = Long.parseLong(hex_value.getText(), 16);
                val = val & 0xFFFFFFFFL;
            }
            catch(Exception e1)
            {
            }
            ip_value.setText(getIpValue(val));
            hex_value.setText(getHexValue(val));
            dec_value.setText(String.valueOf(val));
        }
        else if("3".equals(actionCommand)) // dec to others
        {
            long val = 0;
            try
            {
                // As in the hex case, a parse failure yields 0. 4294967296 masks to 0, and -1
                // masks to 4294967295.
                val = Long.parseLong(dec_value.getText());
                val = val & 0xFFFFFFFFL;
            }
            catch(Exception e1)
            {
            }
            ip_value.setText(getIpValue(val));
            hex_value.setText(getHexValue(val));
            dec_value.setText(String.valueOf(val));
        }
    }

    /**
     * Focusing a field makes it the conversion source, so typing into it and pressing jButton1
     * converts what was typed.
     */
    void ip_value_focusGained(FocusEvent e)
    {
        jRadioButton1.setSelected(true);
    }

    void hex_value_focusGained(FocusEvent e)
    {
        jRadioButton2.setSelected(true);
    }

    void dec_value_focusGained(FocusEvent e)
    {
        jRadioButton3.setSelected(true);
    }

    /**
     * Emits exactly eight uppercase digits, zero-padded, most significant nibble first, e.g.
     * 167772161 gives 0A000001. Expects a value already in 0..0xFFFFFFFF.
     */
    private String getHexValue(long value)
    {
        StringBuffer buf = new StringBuffer();

        // The int literal 0xF0000000 is negative and sign-extends when widened to long, so the
        // mask also keeps any bits above 31. The caller's 32-bit masking is what keeps this index
        // in 0..15.
        buf.append(HEX[(int)((value & 0xF0000000) >> 28)]);
        buf.append(HEX[(int)(value & 0x0F000000) >> 24]);
        buf.append(HEX[(int)(value & 0x00F00000) >> 20]);
        buf.append(HEX[(int)(value & 0x000F0000) >> 16]);
        buf.append(HEX[(int)(value & 0x0000F000) >> 12]);
        buf.append(HEX[(int)(value & 0x00000F00) >> 8]);
        buf.append(HEX[(int)(value & 0x000000F0) >> 4]);
        buf.append(HEX[(int)(value & 0x0000000F)]);

        return buf.toString();
    }

    /**
     * Prints each byte in decimal, most significant first, separated by dots, e.g. 3232235777
     * gives 192.168.1.1.
     */
    private String getIpValue(long value)
    {
        StringBuffer buf = new StringBuffer();

        // 0xFF000000 sign-extends like the hex masks, so this byte stays in 0..255 only because
        // the value fits in 32 bits.
        buf.append((value & 0xFF000000) >> 24);
        buf.append('.');
        buf.append((value & 0x00FF0000) >> 16);
        buf.append('.');
        buf.append((value & 0x0000FF00) >> 8);
        buf.append('.');
        buf.append(value & 0x000000FF);

        return buf.toString();
    }

    /**
     * Replaces the field's text with the clipboard's string content. If reading the contents as a
     * string throws inside the try, the exception is printed and the field keeps its text.
     */
    private void insertValue(JTextField textField)
    {
        Transferable clipData = clipboard.getContents(this);
        try
        {
            DataFlavor df = DataFlavor.stringFlavor;
            textField.setText((String)clipData.getTransferData(df));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the field's text on the system clipboard, with the StringSelection serving as both the
     * contents and their owner.
     */
    private void copyValue(JTextField textField)
    {
        String text = textField.getText();
        if(text != null)
        {
            StringSelection clipString = new StringSelection(text);
            clipboard.setContents(clipString, clipString);
        }
    }

    /**
     * Синглтон
     */
    public static IPCalculator newInstance()
    {
        // Creates the frame lazily on the first call and returns that same frame afterwards.
        // Nothing here makes it visible.
        if(calculator == null)
            calculator = new IPCalculator();

        return calculator;
    }

    /**
     * Setting the action command and selection and joining the given group all happen in the
     * constructor, so creating the button is enough to wire it into buttonGroup.
     */
    class SwitchRadionButton
        extends JRadioButton
    {
        public SwitchRadionButton(String text, boolean selected, String actionCommand, ButtonGroup buttonGroup)
        {
            setActionCommand(actionCommand);
            setSelected(selected);
            setText(text);
            buttonGroup.add(this);
        }
    }

    /**
     * Titled border drawn on a 2-pixel grey line.
     */
    class PanelTitledBorder
        extends TitledBorder
    {
        public PanelTitledBorder(String title)
        {
            super(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), title);
        }
    }

    /**
     * Centred field 20 columns wide with a 220x20 minimum size, which GridBagLayout falls back to
     * when space is short.
     */
    class ValueTextField
        extends JTextField
    {
        public ValueTextField()
        {
            setText("");
            setColumns(20);
            setMinimumSize(new Dimension(220, 20));
            setHorizontalAlignment(JTextField.CENTER);
        }
    }
}
