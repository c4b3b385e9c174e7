/*
 * Tests the script-library service and the old global-script actions on the running test server,
 * reached through ScriptsTestSetup as the administrator. The first test saves two libraries and
 * checks the revision, the list and the stored text. It then includes one library by name into a
 * saved global script, runs that script, and backs up and deletes the library. The other tests
 * check that an empty name or title is rejected and that a parse error is reported with its line.
 */
package ru.seltevo.bgbilling.kernel.script;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;

/**
 * Script libraries and their backups (ScriptService), included by name into a BeanShell global script that the old
 * global script actions save and run.
 */
public class ScriptServiceTest
{
	/**
	 * Builds a library that has not been saved, with id -1 and user 1; the title comes from the
	 * name, so "math" gives "Библиотека math".
	 */
	private static ScriptLibrary library( String name, String script )
	{
		ScriptLibrary library = new ScriptLibrary();
		library.setId( -1 );
		library.setName( name );
		library.setTitle( "Библиотека " + name );
		library.setScript( script );
		library.setUserId( 1 );
		return library;
	}

	private static String globalScript( String params )
		throws Exception
	{
		// Saves a new global script (id=new) titled "include" with the caller's already
		// URL-encoded params, such as code or validate, and returns the raw answer text.
		return ScriptsTestSetup.action( "script.global", "UpdateGlobalScript", "id=new&title=include&" + params );
	}

	@Test
	public void libraryIsSavedBackedUpAndIncludedByName()
		throws Exception
	{
		ScriptService service = ScriptsTestSetup.port( ScriptService.class );

		// The id of the returned revision is later passed to getLibrary, listBackup and
		// deleteLibrary as the library's id.
		Revision revision = service.update( library( "math", "int twice( int x ) { return 2 * x; }" ) );
		service.update( library( "text", "String hello() { return \"hi\"; }" ) );
		assertTrue( revision.getId() > 0 );
		assertNotNull( revision.getTimeRevision() );
		assertEquals( "Администратор", service.getRevision( revision.getId() ).getUserName() );

		List<ScriptLibrary> list = service.pureList();
		// Only these two names are kept because the shared database may hold other libraries;
		// their order, math before text, is part of the assertion.
		assertEquals( List.of( "math", "text" ), list.stream().map( ScriptLibrary::getName ).filter( n -> n.equals( "math" ) || n.equals( "text" ) ).toList() );
		// The list entries come without their script text; the full text is read by id with
		// getLibrary, as the next assertion shows.
		assertNull( list.get( 0 ).getScript() );
		assertEquals( "int twice( int x ) { return 2 * x; }", service.getLibrary( revision.getId() ).getScript() );

		String code = "includeBGBS( \"bgbs://" + ScriptLibrary.class.getName() + "/math\" ); print( \"twice \" + twice( 21 ) );";
		// The saved global script's id is the digits of the first id attribute of a <revision>
		// element in the answer.
		Matcher id = Pattern.compile( "<revision[^>]* id=\"(\\d+)\"" ).matcher( globalScript( "code=" + URLEncoder.encode( code, StandardCharsets.UTF_8 ) ) );
		assertTrue( id.find() );
		String answer = ScriptsTestSetup.action( "script.global", "ExecuteScript", "debug=1&id=" + id.group( 1 ) );
		assertTrue( answer.contains( "twice 42" ), answer );

		ScriptBackup backup = new ScriptBackup();
		backup.setScriptId( revision.getId() );
		backup.setTitle( "math" );
		backup.setScript( "old" );
		backup.setType( ScriptBackup.LIBRARY );
		service.backup( backup );
		assertEquals( "old", service.listBackup( revision.getId(), ScriptBackup.LIBRARY ).get( 0 ).getScript() );

		// Deleting the library also drops the backup made above, so both the library and its
		// backup list come back empty.
		service.deleteLibrary( revision.getId() );
		assertNull( service.getLibrary( revision.getId() ) );
		assertTrue( service.listBackup( revision.getId(), ScriptBackup.LIBRARY ).isEmpty() );
	}

	@Test
	public void libraryNeedsNameAndTitle()
		throws Exception
	{
		ScriptService service = ScriptsTestSetup.port( ScriptService.class );
		// A name of a single space counts as empty; the message is checked by containment, not by
		// equality.
		assertTrue( assertThrows( Exception.class, () -> service.update( library( " ", "x = 1;" ) ) ).getMessage().contains( "Поле 'Имя' не может быть пустым." ) );
		ScriptLibrary noTitle = library( "nameonly", "x = 1;" );
		noTitle.setTitle( "" );
		assertTrue( assertThrows( Exception.class, () -> service.update( noTitle ) ).getMessage().contains( "Поле 'Описание' не может быть пустым." ) );
	}

	@Test
	public void scriptThatDoesNotParseIsReportedWithItsLine()
		throws Exception
	{
		String answer = globalScript( "validate=1&code=" + URLEncoder.encode( "x = 1;\ny = ( 2;\n", StandardCharsets.UTF_8 ) );
		assertTrue( answer.contains( "validationErrorBeginLine=\"2\"" ), answer );
		// The encoded code is the valid statement "x=1;", so the answer carries no validationError
		// attribute at all.
		assertFalse( globalScript( "validate=1&code=x%3D1%3B" ).contains( "validationError" ) );
	}
}
