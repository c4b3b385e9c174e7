/*
 * Compiles macro text into Groovy closures with one shared, sandboxed GroovyShell and runs them,
 * sending calls to unresolved names back to the subclass's invoke method. eval caches one closure
 * per distinct macro text in macroMap. It puts the call's arguments in a thread-local that
 * getGlobalArgs reads, and afterwards it restores the caller's value, so nested evals on one
 * thread see their own arguments. parse wraps the text in a closure assignment, as a GString body
 * when string is true. It runs the script with a MacroBinding so unknown variables become
 * forwarding closures, and it installs MacroMetaClassDelegate so method calls reach invoke.
 * Compilation on the shared shell is serialized by a static lock.
 */
package ru.seltevo.common.groovy;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GString;
import groovy.lang.GroovyShell;
import groovy.lang.MetaClass;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.groovy.ast.expr.ClassExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;

public abstract class GroovyMacro {

    /**
     * When string is true the macro text becomes the body of a double-quoted Groovy string, so
     * only its ${...} parts are evaluated; when false the text is compiled as a Groovy expression.
     */
    public GroovyMacro(final boolean string) {
        this.string = string;
    }

    /**
     * isAuthorized returns false only for a method call named exit whose receiver is a class
     * expression with System's class name, and true for every other expression.
     */
    static class MethodCallExpressionChecker implements SecureASTCustomizer.ExpressionChecker {
        @Override
        public boolean isAuthorized(final Expression expression) {
            if (expression instanceof MethodCallExpression &&
                    ((MethodCallExpression) expression).getObjectExpression() instanceof ClassExpression &&
                    ((MethodCallExpression) expression).getObjectExpression().getType().getName() == System.class.getName()) {
                if ("exit".equals(((MethodCallExpression) expression).getMethodAsString())) {
                    return false;
                }
            }
            return true;
        }
    }

    final class MacroBinding extends Binding {

        private final Script script;


        public MacroBinding(Script script) {
            this.script = script;
        }

        // Для обращения к внешним функциям
        @Override
        public Object getVariable(final String name) {
            // A name with no stored value, or a stored null, gets a closure that forwards its call
            // arguments to invoke under that name. The closure is stored in the binding, so later
            // lookups of the name reuse it; for example, a macro using foo(1) finds no variable
            // foo, receives the closure, and invoke("foo", [1]) runs.
            Object result = super.hasVariable(name) ? super.getVariable(name) : null;
            if (result != null) {
                return result;
            }
            Closure c = new Closure<Object>(script, script) {
                private static final long serialVersionUID = -2778328821635253740L;

                @Override
                public Object call(Object... args) {
                    return invoke(name, args);
                }
            };
            // With the script as delegate, names used inside this closure resolve against the
            // script and its binding.
            c.setDelegate(script);
            super.setVariable(name, c);
            return super.getVariable(name);
        }
    }

    private static GroovyShell newShell() {
        // Math's static members are imported with a star import, so macros can write sqrt(x) or
        // max(a, b) without a class prefix.
        final ImportCustomizer imports = new ImportCustomizer()
                .addStaticStars("java.lang.Math");
        final SecureASTCustomizer secure = new SecureASTCustomizer();
        secure.setClosuresAllowed(true);

        // The whitelists keep only Math imports, the listed token types, and constants and
        // receivers of the listed boxed, primitive, String, BigDecimal and Object types; anything
        // else fails at compile time inside parse.
        secure.setImportsWhitelist(Collections.singletonList("java.lang.Math"));
        secure.setStaticImportsWhitelist(Collections.emptyList());
        secure.setStaticStarImportsWhitelist(Collections.singletonList("java.lang.Math"));

        // token type ids from org.codehaus.groovy.syntax.Types
        secure.setTokensWhitelist(Arrays.asList(
                200, 201, 202, 203, 205, 206, 250, 260,
                123, 120, 124, 125, 126, 127, 100, 1103,
                164, 168, 162, 166, 1107, 601, 611, 610,
                561, 562, 560, 572, 576, 577, 574, 578
        ));
        secure.setConstantTypesClassesWhiteList(Arrays.asList(
                Object[].class,
                Object.class,
                String.class,
                Integer.class,
                Float.class,
                Long.class,
                Double.class,
                BigDecimal.class,
                Boolean.class,
                int.class,
                long.class,
                float.class,
                double.class,
                boolean.class
        ));
        secure.setReceiversClassesWhiteList(Arrays.asList(
                Object[].class,
                Object.class,
                String.class,
                Integer.class,
                Float.class,
                Long.class,
                Double.class,
                BigDecimal.class,
                Boolean.class,
                int.class,
                long.class,
                float.class,
                double.class,
                boolean.class
        ));

        // configure the shell
        final CompilerConfiguration config = new CompilerConfiguration();
        config.addCompilationCustomizers(imports, secure);

        ClassLoader classLoader = null;
        return classLoader == null ? new GroovyShell(config) : new GroovyShell(classLoader, config);
    }

    private Logger logger = LogManager.getLogger();
    /**
     * One shell serves every instance; calls to SHELL.parse are guarded by LOCK.
     */
    private static final GroovyShell SHELL = newShell();
    private static final ReentrantLock LOCK = new ReentrantLock();
    private boolean string;
    /**
     * Keys are either raw macro text (from eval) or names (from addNamedMacro), and both kinds
     * share this one map.
     */
    private final ConcurrentMap<String, Closure<?>> macroMap = new ConcurrentHashMap<>();

    /**
     * Holds the arguments of the innermost eval running on the current thread, per instance.
     */
    private final ThreadLocal<Object[]> globalArgsLocal = new ThreadLocal<>();

    protected abstract Object invoke(final String name, final Object[] args);

    /**
     * Returns the argument array of the eval running on the calling thread, or null when none is
     * running.
     */
    protected Object[] getGlobalArgs() {
        return globalArgsLocal.get();
    }

    public Object eval(final String macro, final Object... args) {
        // Each distinct text is parsed once. A compile or sandbox error thrown by parse comes out
        // here, before the try, so it propagates instead of being logged.
        final Closure<?> closure = macroMap.computeIfAbsent(macro, key -> parse(key));
        // The outer call's arguments are kept so that a nested eval can restore them in finally.
        Object[] parent = globalArgsLocal.get();
        globalArgsLocal.set(args);
        try {
            return closure.call(args);
        } catch (final Throwable e) {
            logger.error("macro = " + macro);
            if (args != null) {
                Stream.iterate(0, e2 -> e2 + 1).limit(args.length).forEach(e2 -> {
                    logger.error("args[" + e2 + "]=" + args[e2]);
                });
            }
            logger.error(e);
            return null;
        } finally {
            if (parent != null) {
                globalArgsLocal.set(parent);
            } else {
                globalArgsLocal.remove();
            }
        }
    }

    /**
     * Compiles the macro so that syntax or sandbox errors are thrown, without caching the closure;
     * the name counter still advances.
     */
    public void validate(final String macro) {
        parse(macro);
    }

    /**
     * Gives each parsed closure a unique binding variable name, such as macroGClosure1, then
     * macroGClosure2.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Routes the method calls made inside a macro closure to invoke, first evaluating a closure
     * passed as the first or last argument.
     */
    final class MacroMetaClassDelegate extends MetaClassDelegate {

        public MacroMetaClassDelegate(final MetaClass delegate) {
            super(delegate);
        }

        @Override
        public Object invokeMethod(final Object o, final String name, final Object[] args) {
            if (logger.isDebugEnabled()) {
                logger.debug("o = " + o);
                logger.debug("name = " + name);
                logger.debug("args = " + Arrays.toString(args));
            }
            // doCall runs the closure's own body, so it must reach the wrapped metaclass or the
            // macro would never execute.
            if ("doCall".equals(name)) {
                return super.invokeMethod(o, name, args);
            }
            // Если 0 аргументов, то просто передаем фактические аргументы в функцию
            if (args.length == 0) {
                return invoke(name, args);
            }
            // По первому аргументу определяем выполнялась ли closure
            if (args[0] instanceof Closure) {
                // Leading-closure case: for f({ ... }, 1, 2) the closure is called with (1, 2) and
                // invoke("f", [result]) receives only its result. The remaining arguments go only
                // to the closure.
                final Closure<?> closure = (Closure<?>) args[0];
                final MetaClass metaClass = closure.getMetaClass();
                if (!(metaClass instanceof MacroMetaClassDelegate)) {
                    // The wrapper is added only once, so repeated calls do not stack delegates;
                    // the closure's own calls are routed the same way.
                    closure.setMetaClass(new MacroMetaClassDelegate(metaClass));
                }
                Object result;
                if (args.length > 1) {
                    final List<?> closureArgs = resolveConstructorArguments(args, 1, args.length);
                    result = closure.call(closureArgs.toArray());
                } else {
                    result = closure.call();
                }
                return invoke(name, new Object[]{result});
            } else if (args.length > 1 && args[args.length - 1] instanceof Closure) {
                // Trailing-closure case: for f(1, 2) { ... } the closure is called with (1, 2) and
                // only its result is passed to invoke.
                final Closure<?> closure = (Closure<?>) args[args.length - 1];
                final MetaClass metaClass = closure.getMetaClass();
                if (!(metaClass instanceof MacroMetaClassDelegate)) {
                    closure.setMetaClass(new MacroMetaClassDelegate(metaClass));
                }
                final List<?> closureArgs = resolveConstructorArguments(args, 0, args.length - 1);
                final Object result = closure.call(closureArgs.toArray());

                return invoke(name, new Object[]{result});
            } else {
                // Without a closure at either end, the arguments pass to invoke unchanged.
                return invoke(name, args);
            }

        }
    }
    
    private static final Pattern quotePattern = Pattern.compile("\\\"");

    private Closure<?> parse(String macro) {
        final String macroMethodName = "macroGClosure" + counter.incrementAndGet();

        if (string) {
            // Double quotes are escaped so that the text stays inside the generated string
            // literal; for example, a"b becomes a\"b.
            macro = quotePattern.matcher(macro).replaceAll("\\\\\"");
        }
        Script script;
        LOCK.lock();
        try {
            if (string) {
                // The generated script assigns a closure taking Object[] globalArgs to the unique
                // variable; eval's arguments arrive as that parameter.
                script = SHELL.parse(macroMethodName + " =  { Object[] globalArgs -> \"" + macro + "\" }");
            } else {
                script = SHELL.parse(macroMethodName + " =  { Object[] globalArgs -> " + macro + " }");
            }
        } finally {
            LOCK.unlock();
        }
        // The binding must be set before run, so that the assignment is stored in the MacroBinding
        // and the closure's unknown names resolve through it.
        script.setBinding(new MacroBinding(script));
        script.run();
        final Closure<?> closure = (Closure<?>) script.getBinding().getVariable(macroMethodName);

        final MetaClass metaClass = closure.getMetaClass();
        // Every closure that is returned carries the routing metaclass, including cached and named
        // ones.
        closure.setMetaClass(new MacroMetaClassDelegate(metaClass));
        return closure;
    }


    /**
     * Copies args[start, end), turns GStrings into Strings, and returns a fixed-size list view of
     * that copy.
     */
    protected List resolveConstructorArguments(final Object[] args, final int start, final int end) {
        final Object[] constructorArgs = subarray(args, start, end);

        filterGStringReferences(constructorArgs);

        return Arrays.asList(constructorArgs);
    }

    /**
     * Returns the runtime class of each element in order; elements must be non-null, since
     * getClass is called on each.
     */
    protected Class<?>[] resolveConstructorClasses(final List list) {
        final List<Class<?>> result = new ArrayList<>();
        for (final Object o : list) {
            result.add(o.getClass());
        }
        final Class<?>[] res = new Class<?>[list.size()];
        return result.toArray(res);
    }


    /**
     * Replaces GString elements with their String values in place and leaves other elements
     * untouched.
     */
    protected void filterGStringReferences(final Object[] constructorArgs) {
        for (int i = 0; i < constructorArgs.length; i++) {
            final Object constructorArg = constructorArgs[i];
            if (constructorArg instanceof GString) {
                constructorArgs[i] = constructorArg.toString();
            }
        }
    }

    /**
     * Copies the half-open range [from, to) into a new array; for example, from 1 to 3 of {a, b,
     * c} gives {b, c}. The assert is checked only when assertions are enabled.
     */
    protected Object[] subarray(final Object[] args, final int from, final int to) {
        assert to <= args.length : "Upper bound can't be greater than array length";

        final Object[] b = new Object[to - from];
        for (int i = from, n = 0; i < to; i++, n++) {
            b[n] = args[i];
        }
        return b;
    }

    /**
     * Stores the parsed closure under name and replaces any earlier macro with the same name.
     */
    void addNamedMacro(final String name, final String macro) {
        final Closure<?> closure = parse(macro);
        macroMap.put(name, closure);
    }

    /**
     * Runs the named closure without logging failures and clears the thread-local when it
     * finishes.
     */
    Object evalNamedMacro(final String name, final Object... args) {
        final Closure<?> closure = macroMap.get(name);
        globalArgsLocal.set(args);
        try {
            return closure.call(args);
        } finally {
            globalArgsLocal.remove();
        }
    }

    /**
     * Demonstrates string mode: asd(5) inside ${...} is routed to the overriding invoke, which
     * prints the name, the eval arguments [2] and the call arguments [5] and returns 1, which
     * becomes the interpolated text.
     */
    public static void main(final String[] args) {
        final GroovyMacro macro = new GroovyMacro(true) {
            @Override
            protected Object invoke(final String name, final Object[] args) {
                System.out.println(name);
                System.out.println(Arrays.asList(getGlobalArgs()));
                System.out.println(Arrays.asList(args));
                return 1;
            }
        };
        for (int i = 0; i < 1; i++) {
            System.out.println(macro.eval("${asd(5)}", 2));
        }

    }
}
