package seltevo.billing.module.common;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;

import javax.swing.JPasswordField;
import javax.swing.UIManager;

import ru.seltevo.common.Utils;

public class BGPasswordField extends JPasswordField implements FocusListener {
    private static final char[] stars;
    private static final char zeroChar = '\u0000';
    private static final char defaultEchoChar;

    static {
        Character echoChar = (Character)UIManager.getDefaults().get("PasswordField.echoChar");
        defaultEchoChar = echoChar != null ? echoChar : '*';
        stars = new char[]{defaultEchoChar, defaultEchoChar, defaultEchoChar, defaultEchoChar, defaultEchoChar, defaultEchoChar, defaultEchoChar, defaultEchoChar};
    }

    public BGPasswordField() {
        this(0);
    }

    public BGPasswordField(int columns) {
        super(columns);
        setMinimumSize(new Dimension(10, 24));
        setPreferredSize(new Dimension(10, 24));
        addFocusListener(this);
    }

    @Override
    public char[] getPassword() {
        char[] pswd = super.getPassword();
        if (Arrays.equals(stars, pswd))
            return new char[0];
        else
            return pswd;
    }

    @Override
    public void setText(String text) {
        if (Utils.isEmptyString(text))
            setText();
        else
            super.setText(text);
    }

    public void setText(){
        setText(new String(stars));
    }

    @Override
    public void focusGained(FocusEvent e) {
        char[] pswd = super.getPassword();
        if (Arrays.equals(stars, pswd))
            super.setText("");
        Arrays.fill(pswd, zeroChar);
    }

    @Override
    public void focusLost(FocusEvent e) {
        char[] pswd = super.getPassword();
        if (pswd.length == 0)
            super.setText(new String(stars));
        Arrays.fill(pswd, zeroChar);
    }

    public void setNoSecret(boolean nosecret) {
        setEchoChar(nosecret ? zeroChar : defaultEchoChar);
    }
}
