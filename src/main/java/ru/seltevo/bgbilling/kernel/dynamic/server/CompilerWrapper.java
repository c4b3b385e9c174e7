/*
 * Runs the JDK system compiler over a list of source files and writes the classes into a private
 * directory under the temp dir. compile collects diagnostics into a CompilationResult and throws
 * CompilationFailedException, carrying that result, when the task fails or reports an error.
 * Otherwise it walks the class directory and pairs each class file with the top-level source it
 * came from. Every call on one instance shares that directory, and each compile starts by emptying
 * it.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.common.model.Pair;

/**
 * Compiles dynamic class sources with the JDK compiler against the server class path; the sources directory is the
 * source path, so dynamic classes may use each other.
 */
public class CompilerWrapper
{
    private final File srcDir;
    private final File classDir;

    /**
     * A class file made by a compilation and the source it came from.
     */
    public static class CompiledUnit
    {
        public final String className;
        public final File classFile;
        public final File srcFile;

        CompiledUnit(String className, File classFile, File srcFile)
        {
            this.className = className;
            this.classFile = classFile;
            this.srcFile = srcFile;
        }
    }

    public static class CompilationFailedException
        extends BGException
    {
        private final CompilationResult compilationResult;

        CompilationFailedException(CompilationResult compilationResult)
        {
            super("compilation failed");
            this.compilationResult = compilationResult;
        }

        public CompilationResult getCompilationResult()
        {
            return compilationResult;
        }
    }

    /**
     * @param srcDir directory of the sources
     * @param tmpDir directory where the classes are written, in a subdirectory of its own
     */
    public CompilerWrapper(File srcDir, File tmpDir)
    {
        this.srcDir = srcDir;
        // The subdirectory name is fixed, so instances made with the same tmpDir share one class
        // directory.
        this.classDir = new File(tmpDir, "dyn-classes");
    }

    public Pair<CompilationResult, List<CompiledUnit>> compile(List<File> srcFiles)
        throws BGException
    {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null on a runtime that lacks the compiler.
        if(compiler == null)
        {
            throw new BGException("Java compiler not found, a JDK is needed");
        }
        // Clearing first keeps class files of earlier runs out of the walk below, as far as
        // deletion succeeds.
        deleteClassDir();
        classDir.mkdirs();

        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        boolean ok;
        try(StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null))
        {
            // -sourcepath lets javac pull in other dynamic sources that a listed file refers to,
            // and their classes also land in classDir. -proc:none skips annotation processing, and
            // the classpath is the server's own.
            List<String> options = List.of("-encoding", "UTF-8", "-nowarn", "-proc:none", "-d", classDir.getPath(), "-sourcepath", srcDir.getPath(),
                "-classpath", System.getProperty("java.class.path"));
            // call() returns false when the compilation failed. The file manager is closed by the
            // try-with-resources once the task has run.
            ok = compiler.getTask(null, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(srcFiles)).call();
        }
        catch(IOException e)
        {
            throw new BGException(e);
        }

        CompilationResult result = new CompilationResult();
        for(Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics())
        {
            CompilationMessage message = new CompilationMessage(d.getMessage(Locale.getDefault()), d.getSource() != null ? d.getSource().getName() : null,
                d.getLineNumber(), d.getColumnNumber());
            (d.getKind() == Diagnostic.Kind.ERROR ? result.getErrors() : result.getWarnings()).add(message);
        }
        // Failure is declared if either the task reports it or any error was collected. No units
        // are returned then, and the result travels inside the exception.
        if(!ok || !result.getErrors().isEmpty())
        {
            throw new CompilationFailedException(result);
        }

        List<CompiledUnit> units = new ArrayList<>();
        Path root = classDir.toPath();
        try(Stream<Path> files = Files.walk(root))
        {
            files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                String name = root.relativize(p).toString();
                // Example: dyn-classes/pkg/Foo$Bar.class relativizes to pkg/Foo$Bar.class, which
                // becomes the class name pkg.Foo$Bar, the outer name pkg.Foo and the source
                // srcDir/pkg/Foo.java. Inner and anonymous classes therefore map to their
                // top-level file, and classes compiled implicitly from the source path are listed
                // too.
                name = name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.');
                int inner = name.indexOf('$');
                String outer = inner < 0 ? name : name.substring(0, inner);
                units.add(new CompiledUnit(name, p.toFile(), new File(srcDir, outer.replace('.', File.separatorChar) + ".java")));
            });
        }
        catch(IOException e)
        {
            throw new BGException(e);
        }
        return new Pair<>(result, units);
    }

    public void deleteClassDir()
    {
        if(classDir.exists())
        {
            try(Stream<Path> files = Files.walk(classDir.toPath()))
            {
                // Reverse path order puts children before their parents, so each directory is
                // already empty when File.delete reaches it. Failed deletes are ignored.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
            catch(IOException e)
            {
                // what is left is overwritten by the next compilation
            }
        }
    }
}
