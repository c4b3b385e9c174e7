/*
 * Config-file editor whose toggleComment adds or removes a '#' at the start of every line the
 * selection touches, keeping the caret and the selection on the same characters.
 */
package ru.seltevo.common.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;

/**
 * Редактор конфигурационных файлов.
 * Комментарий начинается с '#'.
 */
public class BGConfigEditor extends BGDocumentEditor {

	public BGConfigEditor(){}
	
	@Override
	protected StyledDocument createDocument() {
		return new BGConfigEditorPane.ConfigStyledDoc();
	}

	@Override
	protected JTextPane createTextPane(StyledDocument styledDocument) {
		JTextPane textPane = super.createTextPane(styledDocument);
		textPane.setContentType("text/plain");
		return textPane;
	}

	protected void toggleComment() {
		int selectionStart = textPane.getSelectionStart();
		int selectionEnd = textPane.getSelectionEnd();
		int caretPosition = textPane.getCaretPosition();

		StringBuilder sb = new StringBuilder(getText());
		
		// Walks back to the start of the line that holds the selection start.
		int lineStart = selectionStart;
		while( lineStart > 0 && sb.charAt(lineStart-1) != '\n' )lineStart--;

		boolean nextIsNew = true;
		List<Integer> newIndexs = new ArrayList<>();
		// Collects each line start up to and including selectionEnd; for "a\nb\nc" with a
		// selection from 0 to 3 this gives 0 and 2.
		for( int index=lineStart; index<=selectionEnd; index++ ){
			if( nextIsNew ){
				newIndexs.add(index);
				nextIsNew = false;
			}
			if( index==sb.length() || sb.charAt(index)=='\n' )
				nextIsNew=true;
		}
		
		// Lines are uncommented only when every one starts with '#'; a line start at the very end
		// of the text counts as uncommented.
		boolean thisAllCommented = true;
		for( Integer newIndex : newIndexs )
			thisAllCommented &= newIndex!=sb.length() && sb.charAt(newIndex)=='#';

		// Works from the last line start backwards so earlier offsets stay valid; in the example,
		// inserting at 2 and then at 0 gives "#a\n#b\nc" and moves the selection to 1–5.
		for( int index=newIndexs.size()-1; index>=0; index-- ){
			int newIndex = newIndexs.get(index);
			if( thisAllCommented ){
				sb.deleteCharAt(newIndex);
				if( caretPosition > newIndex )
					caretPosition--;
				if( selectionStart > newIndex )
					selectionStart--;
				if( selectionEnd > newIndex )
					selectionEnd--;
			}else{
				sb.insert(newIndex, '#');
				if( caretPosition >= newIndex )
					caretPosition++;
				if( selectionStart >= newIndex )
					selectionStart++;
				if( selectionEnd >= newIndex )
					selectionEnd++;
			}				
		}
		setText( sb.toString() );

		// The caret is set first because setting it collapses the selection, which the next two
		// calls then rebuild.
		textPane.setCaretPosition(caretPosition);
		textPane.setSelectionStart(selectionStart);
		textPane.setSelectionEnd(selectionEnd);
	}
}
