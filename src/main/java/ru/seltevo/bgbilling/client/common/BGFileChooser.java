/*
 * File chooser that stores its folder per owning form, on approval, in the user's config, and
 * opens there next time.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Выбор файла, открывающийся в папке, выбранной в прошлый раз из той же формы (настройка пользователя).
 */
public class BGFileChooser extends JFileChooser
{
	private final String key;

	public BGFileChooser( Component parent )
	{
		// The key is derived from the parent component, so choosers opened from the same form
		// share one saved folder.
		key = ClientUtils.getComponentKey( parent, "fileChooser.dir" );
		ClientSetup setup = ClientSetup.getInstance();
		String dir = setup != null ? setup.getUserConfig().get( key, null ) : null;
		// The saved folder is used only if it still exists as a directory; otherwise the chooser's
		// default folder stays.
		if( dir != null && new File( dir ).isDirectory() )
			setCurrentDirectory( new File( dir ) );
	}

	@Override
	public void approveSelection()
	{
		ClientSetup setup = ClientSetup.getInstance();
		if( setup != null && getCurrentDirectory() != null )
		{
			// Saved only on approval, so cancelling keeps the previously stored folder.
			setup.getUserConfig().set( key, getCurrentDirectory().getAbsolutePath() );
			setup.saveUserConfig();
		}
		super.approveSelection();
	}
}
