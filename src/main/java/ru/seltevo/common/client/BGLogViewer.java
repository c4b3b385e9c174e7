/*
 * Text pane for log output: callers register named styles (colour, bold, italic) once and then
 * append strings tagged with a style name. The styles live in the pane's own
 * DefaultStyledDocument, installed by the constructor, so they have to be added after construction
 * and before append refers to them.
 */
package ru.seltevo.common.client;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Простой компонент, позволяющий добавлять текст с различным форматированием.
 * Не поддерживает все фичи, добавлять можно только простые строки.
 **/
public class BGLogViewer extends JTextPane {

    public BGLogViewer() {
        setContentType("text/plain");
        DefaultStyledDocument doc = new DefaultStyledDocument();
        setDocument(doc);
    }

    public void addStyle(String style, Color color) {
        addStyle(style, color, false, false);
    }

    public void addStyle(String style, Color color, boolean bold, boolean italic) {
        final StyledDocument document = getStyledDocument();

        Style st = document.addStyle(style, null);
        StyleConstants.setForeground(st, color);
        StyleConstants.setBold(st, bold);
        StyleConstants.setItalic(st, italic);
    }

    public void append(final String line, final String style) {
        try {
            final StyledDocument document = getStyledDocument();
            // Inserting at the document length appends at the end; a location error is rethrown
            // unchecked.
            document.insertString(document.getLength(), line, document.getStyle(style));
        }
        catch (BadLocationException ex) {
            throw new RuntimeException(ex);
        }
    }
}
