/*
 * An editor pane tied to its own HTMLEditorKit. putHhml appends HTML fragments to the current
 * document, and setStyleSheet loads a stylesheet from a classpath resource into the kit.
 * getElementInnerHtml gathers the text under an element found by id.
 */
package seltevo.billing.module.common;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class BGHtmlPane extends JEditorPane
{
	private HTMLEditorKit kit = new HTMLEditorKit();
	private HTMLDocument document;

	public BGHtmlPane()
	{
		applyKit();
	}

	private void applyKit()
	{
		setEditorKit(kit);
		// The cache must be refreshed after every setEditorKit. That call installs a fresh
		// document from the kit, which also discards any content loaded earlier.
		document = (HTMLDocument) getDocument();
	}

	public void setStyleSheet(String resourceName, String encoding) throws UnsupportedEncodingException, IOException
	{
		URL url = BGHtmlPane.class.getResource(resourceName);
		
		// A missing resource leaves both the stylesheet and the document unchanged.
		if (url != null)
		{
			StyleSheet styleSheet = new StyleSheet();
			
			InputStreamReader reader = new InputStreamReader(url.openStream(), encoding);
			styleSheet.loadRules(reader, null);
			reader.close();
			
			kit.setStyleSheet(styleSheet);
			applyKit();
		}
	}

	public void putHhml(String text) throws IOException
	{
		try
		{
			// Inserting at the document length makes every call append rather than replace. A
			// BadLocationException is ignored.
			kit.read(new StringReader(text), document, document.getLength());
		}
		catch (BadLocationException e)
		{
		}
	}

	public void clear() throws IOException
	{
		setText("");
		putHhml("<div/>");
	}
	
	public String getElementInnerHtml(String elementId)
	{
		String ret = null;
		try
		{
			// The result is text, not markup. It is null when lookup or reading fails, for example
			// when no element has that id, since the null element then throws inside the try.
			ret = getElementInnerText(document.getElement(elementId));
		}
		catch (Exception e)
		{
		}
		return ret;
	}
	
	private String getElementInnerText(Element element) throws Exception
	{
		String ret = "";
		Element el;
		for (int i = 0; i < element.getElementCount(); i++)
		{
			el = element.getElement(i);
			if (el.isLeaf())
			{
				// Content leaves add their text and every other leaf adds a newline. Branch
				// elements are walked recursively in order.
				if (el.getName().equals("content"))
				{
					ret += document.getText(el.getStartOffset(), el.getEndOffset()-el.getStartOffset());
				}
				else
				{
					ret += "\n";
				}
			}
			else
			{
				ret += getElementInnerText(el);
			}
		}			
		return ret;
	}
}
