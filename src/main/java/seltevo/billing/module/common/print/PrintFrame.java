/*
 * Frame holding a read-only editor pane in a scroll pane, used to lay out HTML or plain text so
 * the pane can be handed to printing.
 */
package seltevo.billing.module.common.print;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class PrintFrame extends JFrame {

    private JEditorPane editorPane = new JEditorPane();

    public PrintFrame(int w, int h){
        this.getContentPane().setLayout(new GridBagLayout());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().setBackground(Color.white);

        editorPane.setText("");

        editorPane.setEditable(false);

        this.getContentPane().add(scrollPane,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        scrollPane.setViewportView(editorPane);

        setSize(w, h);
        // The frame is placed just beyond the screen's bottom-right corner, so it is visible and
        // laid out without appearing in view.
        setLocation(this.getToolkit().getScreenSize().width + 1, this.getToolkit().getScreenSize().height + 1);
        setVisible(true);
    }

    public void setHtml(String html){
        //удаляет тэг <Meta>
        html = html.replaceAll("<[Mm][Ee][Tt][Aa](.)+?>","");
        // The content type is set before the text so the pane parses it with the matching editor
        // kit.
        editorPane.setContentType("text/html");
        editorPane.setText(html);
    }

    public void setPlain(String text) {
        editorPane.setContentType("text/plain");
        editorPane.setText(text);
    }
    public JEditorPane getEditorPane() {
        return editorPane;
    }
}
