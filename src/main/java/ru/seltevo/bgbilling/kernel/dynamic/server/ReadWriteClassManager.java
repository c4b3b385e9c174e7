/*
 * Compiles stored Java sources, writes the bytecode to the database through DynamicCodeDao, and
 * loads the results into this manager's cache. A ScriptSavingEvent triggers a targeted recompile
 * inside one transaction, then publishes a ScriptUpdatedEvent listing the compiled class names so
 * managers listening for it reload. recompileAll instead rebuilds every dynamic class on a
 * connection that is rolled back at the end, and raises an alarm when compilation errors occur or
 * the outcome is unknown. Both paths share recompile, which compiles, stores, commits when asked,
 * and loads.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.AlarmErrorMessage;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.DynamicCodeDao;
import ru.seltevo.bgbilling.kernel.dynamic.server.event.ScriptSavingEvent;
import ru.seltevo.bgbilling.kernel.dynamic.server.event.ScriptUpdatedEvent;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.model.Pair;

public class ReadWriteClassManager
    extends DynamicClassManager
{
    /**
     * Assigned only after the super constructor has run addListeners; the listener registered
     * there uses it only when an event later fires.
     */
    private CompilerWrapper javac;

    public ReadWriteClassManager() {
        this(Thread.currentThread().getContextClassLoader());
    }

    public ReadWriteClassManager(ClassLoader parentClassLoader) {
        super(parentClassLoader);
        // The compiler wrapper is built over the scripts directory from DynamicCodeDao and the
        // system temp directory.
        javac = new CompilerWrapper( new File( DynamicCodeDao.getScriptsDir() ), new File( System.getProperty( "java.io.tmpdir" ) ) );
    }

    @Override
    protected void addListeners() throws BGException {
        EventProcessor.getInstance().addListener( new EventListener<ScriptSavingEvent>()
        {
            @Override
            public void notify( ScriptSavingEvent e, EventListenerContext ctx )
                throws BGException
            {
                // Stays null if a failure strikes before compiling; the finally block then falls
                // back to an empty result, so the event never carries null.
                CompilationResult result = null;
                Connection con = null;

                try {
                    con = Setup.getSetup().getDBConnectionFromPool();
                    // With auto-commit off, clearing tables and storing class data stay
                    // uncommitted until recompile or this listener commits.
                    con.setAutoCommit( false );

                    if( e.isClearTable())
                    {
                        DynamicCodeDao dao = new DynamicCodeDao( con );
                        dao.clearTables();
                    }

                    // Flushing makes later loadClass misses read the new bytecode through fresh
                    // loaders rather than returning old Class objects.
                    flushLoadedClassCache();

                    Pair<CompilationResult, List<CompilerWrapper.CompiledUnit>> pair =
                        recompile( con, e.getClassNames(), true );

                    result = pair.getFirst();

                    // The event lists the names of compiled units, so requested names that were
                    // not Java sources are left out.
                    List<String> classNames = pair.getSecond().stream().map(f -> f.className).collect(Collectors.toList());

                    con.commit();

                    // Published after the commit, so listeners reading through their own pooled
                    // connections find the new bytecode.
                    EventProcessor.getInstance().publish(new ScriptUpdatedEvent(classNames));
                } catch( CompilerWrapper.CompilationFailedException ex ) {
                    try {
                        // Rolling back discards whatever this connection has not yet committed,
                        // such as cleared tables when compilation failed; the failure's result
                        // goes back on the event instead of an exception.
                        con.rollback();
                    } catch( SQLException ex1 ) {
                        throw new BGException( ex1 );
                    }
                    result = ex.getCompilationResult();
                } catch( Exception ex ) {
                    // Any other failure is logged and rethrown, while the finally block still
                    // closes the connection and sets a result.
                    logger.error( ex.getMessage(), ex );
                    throw new BGException( ex );
                } finally {
                    ServerUtils.closeConnection( con );
                    e.setCompilationResult( result != null ? result : new CompilationResult() );
                }
            }
        }, ScriptSavingEvent.class );
    }

    public void recompileAll()
    {
        // Tags log output from the recompile with a script context, popped in finally even if
        // recompileAll0 throws.
        BGNestedContext.push( "script" );
        try {
            recompileAll0();
        } finally {
            BGNestedContext.pop();
        }
    }

    private void recompileAll0()
    {
        // Holds only unexpected exceptions, so the alarm carries a stack trace only for those, not
        // for compile errors.
        Throwable t = null;
        CompilationResult result = null;
        Connection con = null;
        try {
            con = Setup.getSetup().getDBConnectionFromPool();
            con.setAutoCommit( false );
            // recompileAllClasses passes false for committing, and the finally block rolls back,
            // so this method never commits anything on its own.
            result = recompileAllClasses( con );
        }
        catch( CompilerWrapper.CompilationFailedException ex ) {
            result = ex.getCompilationResult();
            if (logger.isDebugEnabled()) {
                logger.debug( "Dynamic class recompilation FAILED: " +  ex.getCompilationResult().getErrors().size() + "errors!!!" );
            }
        }
        catch( Exception ex ) {
            t = ex;
            if (logger.isDebugEnabled()) {
                logger.debug( "Dynamic class recompilation FAILED: " + ex.getMessage() + "!", ex );
            }
        } finally {
            // An alarm fires when the result is unknown (an unexpected exception) or has errors;
            // e.g. two errors give two lines shaped as message at source on line:column.
            if( result == null || result.getErrors().size() > 0) {
                String key = "dynamic.code.recompilation.error";
                long time = System.currentTimeMillis();
                String subject = "Компиляция динамических классов происходит с ошибками!";
                StringBuilder text = new StringBuilder();
                if (result != null) {
                    text.append("Обнаружены некомпилируемые динамические классы! Возможно, ошибки появились в результате изменения API биллинга: текущие загруженные в БД классы могут работать некорректно! Рекомендуется вручную перекомпилировать все динамические классы и исправить ошибки!\n\n");
                    for (CompilationMessage msg: result.getErrors()) {
                        text.append(msg.getMessage());
                        text.append(" at ");
                        text.append(msg.getSource());
                        text.append(" on ");
                        text.append(msg.getLine());
                        text.append(":");
                        text.append(msg.getColumn());
                        text.append("\n");
                    }
                } else {
                    text.append("Результат компиляции неизвестен!");
                }

                AlarmErrorMessage message = t != null ? new AlarmErrorMessage(key, subject, text.toString(), t) : new AlarmErrorMessage(key, subject, text.toString());
                AlarmSender.sendAlarm(message, time);
            }
            // The connection is null when getting it from the pool failed, so there is nothing to
            // roll back.
            if( con != null )
            {
                try
                {
                    con.rollback();
                }
                catch( SQLException ex )
                {
                    logger.error( ex.getMessage(), ex );
                }
            }
            ServerUtils.closeConnection( con );
        }
    }

    //try to recompile and load classes, return compilation result and compiled unit list
    private Pair<CompilationResult, List<CompilerWrapper.CompiledUnit>> recompile(Connection con, List<String> targetClassNames, boolean needConnectionCommit)
        throws BGException
    {
        //recompile and write DB
        DynamicCodeDao dao = new DynamicCodeDao( con );
        // Only names DynamicClass.isJavaSource accepts are compiled; other entries are skipped.
        List<File> srcFiles = new ArrayList<File>();
        for( String name : targetClassNames ) {
            if( DynamicClass.isJavaSource( name ) ) {
                srcFiles.add( DynamicCodeDao.getClassFile( name ) );
            }
        }
        if( srcFiles.size() == 0 )
            return new Pair<CompilationResult, List<CompilerWrapper.CompiledUnit>>( new CompilationResult(), Collections.emptyList());
        Pair<CompilationResult, List<CompilerWrapper.CompiledUnit>> result = javac.compile( srcFiles );
        List<CompilerWrapper.CompiledUnit> units = result.getSecond();
        // DatabaseClassLoader reads through its own pooled connection, not con, so data written on
        // con reaches it only once committed, which is why the commit comes before loading.
        ClassLoader loader = new DatabaseClassLoader(parentClassLoader);
        for( CompilerWrapper.CompiledUnit unit : units ) {
            try {
                // Each unit's bytecode is stored together with the source file's modification
                // time; a failure names the class in the BGException.
                dao.updateClassData( unit.className, Files.readAllBytes( unit.classFile.toPath() ), unit.srcFile.lastModified() );
            }
            catch( Exception ex ) {
                throw new BGException( unit.className + ": " + ex.getMessage(), ex );
            }
        }

        if (needConnectionCommit)
            ServerUtils.commitConnection( con );

        // The compiled class files can go once their bytes are in the database, since loading
        // reads from the database, not from disk.
        javac.deleteClassDir();
        for( CompilerWrapper.CompiledUnit unit : units ) {
            try {
                // One loader serves all units, so classes compiled together that refer to each
                // other resolve to the same Class objects.
                Class<?> loaded = loader.loadClass( unit.className );
                addLoadedClass( unit.className, loaded );

                // Interface data is written on con, so the listener's commit keeps it and
                // recompileAll0's rollback discards it.
                dao.updateClassInterfaces( loaded );
            }
            catch( ClassNotFoundException e ) {
                throw new BGException( unit.className + ": " + e.getMessage(), e );
            }
            catch( Throwable e ) {
                throw new BGException( unit.className + ": " + e.getMessage(), e );
            }
        }

        return result;
    }

    /**
     * Rebuilds every dynamic class on the given connection: it clears the tables, flushes the
     * cache, and recompiles all names the DAO lists. It passes false for committing, so the caller
     * decides whether anything is committed.
     */
    public CompilationResult recompileAllClasses( Connection con )
        throws Exception
    {
        DynamicCodeDao dao = new DynamicCodeDao( con );
        dao.clearTables();
        flushLoadedClassCache();
        List<String> classes = dao.getDynamicClasses().stream().map(DynamicClass::getClassName).collect(Collectors.toList());
        Pair<CompilationResult, List<CompilerWrapper.CompiledUnit>> pair = recompile( con, classes, false );
        CompilationResult result = pair.getFirst();
        if (logger.isDebugEnabled()) {
            logger.debug( "Dynamic class recompilation OK!" );
        }
        return result;
    }
}
