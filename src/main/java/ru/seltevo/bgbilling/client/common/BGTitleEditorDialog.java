/*
 * Editor dialog for an IdTitle object with a single labelled text field. doDialogPanel lays out
 * the label and field and copies the current title into the field. doApply validates the text,
 * writes it back to data, then calls doUpdate. Subclasses override titleSetText, dataSetTitle or
 * doUpdate to change how the title is read, stored or saved.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class BGTitleEditorDialog <T extends IdTitle> extends BGEditorDialog<T>
{
	protected BGTextField title = new BGTextField( 30);
	private String labelText = "Название";
	/**
	 * When false, doApply rejects a blank field; the four-argument constructor can set it to true
	 * to allow clearing the title.
	 */
	private boolean isBlank = false;
	
	public BGTitleEditorDialog(String title, T data)
	{
		super( title, data);
	}
	
	/**
	 * Конструктор для создания титула с любой надписью
	 * @param title - заголовок диалога
	 * @param data - интерфейс IdTitle
	 * @param labelText - надпись вместо "Название"
	 * @param isBlank - флаг разрешения очистки
	 */
	public BGTitleEditorDialog(String title, T data, String labelText, boolean isBlank)
	{
		super( title, data);
		this.labelText = labelText;
		this.isBlank = isBlank;
	}

	@Override
	public void doDialogPanel()
	{
		panel.add( new JLabel( labelText+":"), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE, new Insets( 0, 3, 3, 0), 0, 0));
		panel.add( title, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), 0, 0));
		
		titleSetText();
	}

	@Override
	public boolean doApply() throws Exception
	{
		if( !isBlank && Utils.isBlankString( title.getText()))
		{
			ClientUtils.showErrorMessageDialog( "Введите " + labelText);
			return false;
		}
		
		// Runs before doUpdate, so an override of doUpdate sees the edited title already in data.
		dataSetTitle();
		
		doUpdate();
		
		return true;
	}
	
	protected void titleSetText()
	{
		title.setText( ((IdTitle)data).getTitle());
	}
	
	protected void dataSetTitle()
	{
		((IdTitle)data).setTitle( title.getText());
	}
	
	protected void doUpdate() throws Exception
	{}
}
