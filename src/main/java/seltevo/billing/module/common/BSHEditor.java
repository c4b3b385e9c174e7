/*
 * Sets up a code editor for script files: it widens nothing but the tab width, and builds its own
 * styled document in which keywords, strings, line and block comments and numbers each get a named
 * colour style, plus one extra keyword set.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.util.Collections;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import ru.seltevo.common.client.BGDocumentEditor;
import ru.seltevo.common.client.ScriptDocument;

/**
 * Класс поддержки редактора скриптовых файлов
 */
public class BSHEditor extends BGDocumentEditor {

    public BSHEditor() {
        super();
        // Tab width is set after the parent constructor, so it applies to the document that
        // constructor created.
        setTabs(3);
    }

    @Override
    protected StyledDocument createDocument() {

        StyleContext styles = new StyleContext();

        // Each style is added with no parent, so only its foreground colour is set on it.
        Style defaultStyle = styles.addStyle("keyword", null);
        StyleConstants.setForeground(defaultStyle, new Color(0x83075C));

        defaultStyle = styles.addStyle("string", null);
        StyleConstants.setForeground(defaultStyle, new Color(0x2A00FF));

        defaultStyle = styles.addStyle("comment", null);
        StyleConstants.setForeground(defaultStyle, new Color(0x125438));

        // Block comments use the same colour value as line comments.
        defaultStyle = styles.addStyle("block_comment", null);
        StyleConstants.setForeground(defaultStyle, new Color(0x125438));

        defaultStyle = styles.addStyle("number", null);
        StyleConstants.setForeground(defaultStyle, new Color(0x9B570A));

        // The map and set are single-entry immutable collections: one set under customKeyword
        // holding only includeBGBS.
        return new ScriptDocument(styles, Collections.singletonMap("customKeyword", Collections.singleton("includeBGBS")));
    }
}
