/*
 * Server endpoint for dynamic code: it validates class names, stores and reads source files, and
 * triggers compilation by sending a ScriptSavingEvent through EventProcessor and reading the
 * result from the returned event. It also loads compiled classes through DynamicClassManager to
 * read their annotations or run them, packs stored bytecode into a jar, and manages custom
 * templates. The two DAO fields are created in init and shared by all calls, while some methods
 * use static DynamicCodeDao helpers or a fresh DAO instead. deleteClasses relies on recompileAll
 * to decide whether removed sources are restored or dropped for good.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.service;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.lang.model.SourceVersion;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicSourceData;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.RunMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.CodeGenerator;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.CustomTemplateDao;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.DynamicCodeDao;
import ru.seltevo.bgbilling.kernel.dynamic.server.event.ScriptSavingEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Pair;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.sql.ConnectionSet;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService")
public class DynamicCodeServiceImpl extends AbstractService implements DynamicCodeService {
    private DynamicCodeDao dao;
    private CustomTemplateDao templateDao;

    /**
     * Runs once after injection, so dao and templateDao are set before any endpoint method uses
     * them; each is built on getConnection().
     */
    @PostConstruct
    public void init() {
        dao = new DynamicCodeDao(getConnection());
        templateDao = new CustomTemplateDao(getConnection());
    }

    /**
     * Сохраняет исходный код класса.
     */
    @Override
    public void updateSource(String className, String source) throws BGException {
        // Blank names get their own message, so null never reaches checkClassName from here.
        if (Utils.isBlankString(className))
            throw new BGMessageException("Пуcтое имя класса!");

        checkClassName(className);

        DynamicCodeDao.updateClassSource(className, source);
    }

    /**
     * SourceVersion.isName accepts dotted qualified names but rejects empty names, keywords and
     * illegal characters: "a.b.Calc" passes, while "my.class.X" fails because "class" is a
     * keyword. The same check guards getSource and both delete methods.
     */
    private static void checkClassName(String className) throws BGMessageException {
        if (className == null || !SourceVersion.isName(className))
            throw new BGMessageException("Некорректное имя класса: \"" + className + "\"");
    }

    /**
     * Перекомпилирует все динамические классы.
     */
    @Override
    public CompilationResult recompileAll() throws Exception {
        // Every stored class name goes into one event with clearTable set, so the whole set is
        // compiled together; compile sends a single name with the flag off.
        List<String> classNames = dao.getDynamicClasses().stream().map(f -> f.getClassName()).collect(Collectors.toList());

        return EventProcessor.getInstance().request(new ScriptSavingEvent(classNames, true)).getCompilationResult();
    }

    @Override
    public String getSource(final String className) throws BGException {
        checkClassName(className);
        // Only an existing regular file counts, so a directory at the class's path gives the
        // not-found message. Files.readString decodes as UTF-8, and read errors are wrapped in
        // BGException.
        File file = DynamicCodeDao.getClassFile(className);
        if (file.exists() && file.isFile()) {
            try {
                return Files.readString(file.toPath());
            } catch (Exception ex) {
                throw new BGException(ex);
            }
        } else {
            throw new BGMessageException("Класс \"" + className + "\" не найден");
        }
    }

    @Override
    public DynamicSourceData getSourceData(String className) throws ClassNotFoundException {
        DynamicSourceData dynamicSourceData = new DynamicSourceData();

        dynamicSourceData.setClassName(className);
        // The stored bytes are Base64-encoded so the binary data travels as text; unlike
        // getSource, the name is not checked here.
        dynamicSourceData.setBase64Bytes(Base64.getEncoder().encodeToString(new DynamicCodeDao(getConnection()).getClassData(className)));

        return dynamicSourceData;
    }

    /**
     * Возвращает массив динамических классов.
     */
    @Override
    public List<DynamicClass> getDynamicClasses() throws Exception {
        final DynamicClassManager classManager = DynamicClassManager.getInstance();
        List<DynamicClass> result = dao.getDynamicClasses();

        // Each class is loaded to copy its annotations onto the bean, and a class that fails stays
        // in the list without them. Ordinary exceptions are dropped without logging; only Errors,
        // such as NoClassDefFoundError, reach the log.
        for (DynamicClass dynamicClass : result) {
            try {
                Class<?> clazz = classManager.loadClass(dynamicClass.getClassName());
                dynamicClass.setAnnotations(clazz);
            } catch (Exception e) {
            } catch (Throwable t) {
                getLogger().error("error get dynamic class (" + dynamicClass.getClassName() + ")", t);
            }
        }
        return result;
    }

    /**
     * Получение из БД имен всех классов, реализующих задданный интерфейс.
     */
    @Override
    public List<String> getClassNamesByInterface(String ifaceName) throws BGException {
        return dao.getActualClassesByInterface(ifaceName);
    }

    /**
     * Поиск классов, удовлетворяющих заданному интерфейсу.
     *
     * @param ifaceName имя искомого интерфейса
     * @return массив {@link DynamicClass}
     * @throws BGException
     * @throws BGMessageException
     */
    @Override
    public List<DynamicClass> getDynamicClassesByInterface(String ifaceName) throws BGException, BGMessageException {
        DynamicClassManager classManager = DynamicClassManager.getInstance();
        List<DynamicClass> result = new ArrayList<>();

        // Classes that fail to load are logged and left out. Abstract ones are skipped, and these
        // include interfaces, so the result holds only concrete classes.
        List<String> classNames = dao.getActualClassesByInterface(ifaceName);
        for (String className : classNames) {
            try {
                Class<?> clazz = classManager.loadClass(className);
                if (Modifier.isAbstract(clazz.getModifiers()))
                    continue;

                DynamicClass dynamicClass = new DynamicClass();
                dynamicClass.setClassName(className);
                dynamicClass.setAnnotations(clazz);
                result.add(dynamicClass);
            } catch (Exception ex) {
                getLogger().error("Dynamic class NoClassDefFoundError: {}", className);
                getLogger().error(ex);
            }
        }

        return result;
    }

    /**
     * Компилирует указанный класс.
     *
     * @param className имя класса
     * @return результат компиляции
     * @throws BGException
     */
    @Override
    public CompilationResult compile(String className) throws BGException {
        ScriptSavingEvent event = EventProcessor.getInstance().request(
                new ScriptSavingEvent(Collections.singletonList(className), false));
        return event.getCompilationResult();
    }

    @Override
    public CompilationResult deleteClasses(String... classNames) throws Exception {
        // Every name is validated before any file is touched, so one bad name leaves all files in
        // place.
        for (String className : classNames)
            checkClassName(className);

        // Перемещаем файлы в backup
        for (String className : classNames)
            DynamicCodeDao.backupAndDelete(className);

        // The remaining code is recompiled without the removed sources. A result with errors puts
        // the backed-up sources back; a clean result deletes the backups and the database rows, so
        // rows are removed only after a successful compile.
        CompilationResult result = recompileAll();
        if (result.getErrors().size() > 0) {

            // На случай ошибок, возвращаем исходники
            for (String className : classNames)
                DynamicCodeDao.restoreSourcesFromBackup(className);

        } else {
            for (String className : classNames) {
                DynamicCodeDao.deleteSourcesBackup(className);
                dao.deleteClassFromDb(className);
            }
        }
        return result;
    }

    @Override
    public CompilationResult deleteFiles(String... classNames) throws BGException {
        // Unlike deleteClasses, nothing is recompiled and no database row is removed: files only
        // move to backup, and an empty CompilationResult is returned.
        for (String className : classNames)
            checkClassName(className);

        // Перемещаем файлы в backup
        for (String className : classNames)
            DynamicCodeDao.backupAndDelete(className);

        return new CompilationResult();
    }

    /**
     * Генерирует код класса под переданные параметры.
     *
     * @param options параметры генерации
     */
    @Override
    public String generateCode(GeneratorOptions options) throws BGException {
        return new CodeGenerator(options).generateCode();
    }

    /**
     * Проверяет что класс с таким именем существует (не учитывает системные классы).
     *
     * @param className имя класса
     */
    @Override
    public boolean isClassExists(String className) throws BGException {
        // An invalid or null name returns false instead of throwing; exists() is also true when a
        // directory sits at the class's path.
        if (className == null || !SourceVersion.isName(className))
            return false;

        return DynamicCodeDao.getClassFile(className).exists();
    }

    /**
     * Запускает класс для выполнения.
     *
     * @param className  имя класса
     * @param parameters параметры запуска единым массивом
     */
    @Override
    public List<RunMessage> run(String className, String[] parameters) throws BGException {
        // Holds, in the order they occur, INFO messages about loading and OUT or ERR messages
        // captured from console output.
        List<RunMessage> result = new ArrayList<>();

        // A null array becomes empty, so main always receives a non-null argument.
        if (parameters == null)
            parameters = new String[]{};

        final PrintStream originalOut = System.out;
        // Each byte goes both to the real console and to a buffer, and flush turns the buffered
        // bytes into one OUT message and clears the buffer. With autoflush on, println flushes, so
        // System.out.println("x") yields one message holding "x" and the line separator.
        final PrintStream filterOut = new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                synchronized (this) {
                    originalOut.write(b);
                    bos.write(b);
                }
            }

            @Override
            public void flush() throws IOException {
                originalOut.flush();
                if (bos.size() > 0) {
                    result.add(new RunMessage(bos.toString(), RunMessage.RunMessageType.OUT));
                    bos.reset();
                }
            }
        }, true); // autoflush

        final PrintStream originalErr = System.err;
        // The same tee for standard error, producing ERR messages.
        final PrintStream filterErr = new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                synchronized (this) {
                    originalErr.write(b);
                    bos.write(b);
                }
            }

            @Override
            public void flush() throws IOException {
                originalErr.flush();
                if (bos.size() > 0) {
                    result.add(new RunMessage(bos.toString(), RunMessage.RunMessageType.ERR));
                    bos.reset();
                }
            }
        }, true); // autoflush

        try {
            // System.setOut and setErr replace the streams for the whole JVM, so output from other
            // threads during the run is captured too until finally restores them.
            System.setOut(filterOut);
            System.setErr(filterErr);

            Class<?> clazz = DynamicClassManager.getInstance().loadClass(className);
            result.add(new RunMessage("load class " + clazz.getCanonicalName() + "\n", RunMessage.RunMessageType.INFO));

            try {
                // execute(Setup, ConnectionSet) is tried first and needs a public no-argument
                // constructor. If the method is absent, control goes to the main fallback below.
                final Method methot1 = clazz.getMethod("execute", Setup.class, ConnectionSet.class);
                result.add(new RunMessage("get method " + methot1.toString() + "\n", RunMessage.RunMessageType.INFO));

                final Object objekt = clazz.getConstructor().newInstance();
                result.add(new RunMessage("new instance " + objekt.toString() + "\n", RunMessage.RunMessageType.INFO));

                try {
                    // These are optional hooks: a class with setOutputStream or setErrorStream
                    // receives the capturing streams directly, and a missing method or a failure
                    // is ignored.
                    clazz.getMethod("setOutputStream", new Class<?>[] {
                            PrintStream.class
                    }).invoke(objekt, filterOut);
                } catch (Exception e) {
                }
                try {
                    clazz.getMethod("setErrorStream", new Class<?>[] {
                            PrintStream.class
                    }).invoke(objekt, filterErr);
                } catch (Exception e) {
                }

                // Runs in the calling thread with this service's setup and connection set. An
                // exception thrown inside execute is unwrapped, and its stack trace goes to the
                // captured stderr.
                methot1.invoke(objekt, getSetup(), getConnectionSet());

            } catch (NoSuchMethodException e) {
                try {
                    final Method methot2 = clazz.getMethod("main", String[].class);
                    result.add(new RunMessage("get method " + methot2.toString() + "\n", RunMessage.RunMessageType.INFO));

                    // Wrapping the array in Object[] passes it as the single String[] argument
                    // instead of spreading it as the varargs list; the target is null because main
                    // is static.
                    methot2.invoke(null, new Object[] {
                            parameters
                    }); // запускаем в том же потоке
                } catch (NoSuchMethodException e1) {
                    // Reached only when the class has neither entry point; nothing is invoked.
                    result.add(new RunMessage("need a method \"execute(Setup,ConnectionSet)\" or \"static main(String[])\" to run\n", RunMessage.RunMessageType.ERR));
                }
            } catch (InvocationTargetException ex) {
                // для вывода исключений target
                ex.getTargetException().printStackTrace();
            }

        } catch (Exception ex) {
            // Load failures, reflection errors and exceptions thrown by main end up here, the last
            // still wrapped in InvocationTargetException. They are printed to the swapped
            // System.err and so become ERR messages.
            ex.printStackTrace();
        } finally {
            // Сброс буфера
            filterOut.flush();
            // Flushing before the restore turns any trailing output without a line break into a
            // final message.
            filterErr.flush();

            // Возвращаем старые невучаствущие потоки
            System.setOut(originalOut);
            // Restoring afterwards gives the console back the streams saved at the start, even
            // when loading failed.
            System.setErr(originalErr);
        }
        return result;
    }

    @Override
    public void getDynJar(boolean common, Holder<DataHandler> data) throws BGException {
        // Builds the whole jar in memory from the stored bytecode and hands it back through the
        // holder.
        DynamicCodeDao dynamicCodeDao = new DynamicCodeDao(getConnection());

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            JarOutputStream jarOutputStream = new JarOutputStream(baos);

            // создаем META-INF
            JarEntry entry = new JarEntry("META-INF/");
            // The META-INF/ directory entry is written before the manifest. The manifest text ends
            // with a line feed, so its last header is terminated.
            jarOutputStream.putNextEntry(entry);
            jarOutputStream.closeEntry();

            // пишем манифест
            entry = new JarEntry("META-INF/MANIFEST.MF");
            jarOutputStream.putNextEntry(entry);
            jarOutputStream.write(("Manifest-Version: 1.0\n"
                    + "Implementation-Title: BGBilling Dyn\n").getBytes("UTF-8"));
            jarOutputStream.closeEntry();

            // пишем классы
            for (Pair<String, byte[]> dynamicClass : dynamicCodeDao.getClassData()) {
                // With common set, classes that carry @WebService and are not interfaces are left
                // out, so endpoint interfaces stay but their implementations do not. Because every
                // class is loaded here, one load failure aborts the jar with a BGException.
                if (common) {
                    Class<?> clazz = DynamicClassManager.getInstance().loadClass(dynamicClass.getFirst());
                    if (clazz.isAnnotationPresent(WebService.class) && !clazz.isInterface())
                        continue;
                }

                byte[] classData = dynamicClass.getSecond();
                // A class with no stored bytecode gets no jar entry.
                if (classData == null)
                    continue;

                // Dots become slashes for the jar path, so "a.b.Calc" is stored as
                // "a/b/Calc.class"; the dot is escaped because replaceAll takes a regex.
                entry = new JarEntry(dynamicClass.getFirst().replaceAll("\\.", "/") + ".class");
                jarOutputStream.putNextEntry(entry);
                jarOutputStream.write(classData);
                jarOutputStream.closeEntry();
            }

            // закрываем jar
            jarOutputStream.close();
            jarOutputStream = null;
            // The finished bytes go into a final array that the data source below reads from.
            final byte[] result = baos.toByteArray();
            baos = null;

            data.value = new DataHandler(new DataSource() {
                @Override
                public String getContentType() {
                    return "application/java-archive";
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    // Each call returns a new stream over the same array, so the content can be
                    // read more than once.
                    return new ByteArrayInputStream(result);
                }

                @Override
                public String getName() {
                    return "bgbilling-dyn.jar";
                }

                @Override
                public OutputStream getOutputStream() throws IOException {
                    return null;
                }
            });
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    @Override
    public void updateTemplate(CustomTemplate customTemplate) throws BGException {
        // The stored user id comes from the service's userId field and overrides any value the
        // client set.
        customTemplate.setUserId(userId);

        templateDao.update(customTemplate);
    }

    @Override
    public CustomTemplate getTemplateById(int id) throws BGException {
        return templateDao.get(id);
    }

    @Override
    public SearchResult<CustomTemplate> getTemplateList(Page page) throws BGException {
        // The page and an empty list are set before getList receives the holder, and the same
        // object is returned.
        SearchResult<CustomTemplate> searchResult = new SearchResult<>();
        searchResult.setPage(page);
        searchResult.setList(new ArrayList<>());

        templateDao.getList(searchResult);
        return searchResult;
    }

    @Override
    public void deleteTepmlate(int id) throws BGException {
        templateDao.delete(id);
    }
}
