/*
 * Forwards each MetaClass method unchanged to a wrapped MetaClass. A subclass can therefore
 * override a single method, as GroovyMacro's MacroMetaClassDelegate does with invokeMethod, and
 * keep the wrapped class's behaviour for everything else.
 */
package ru.seltevo.common.groovy;

import groovy.lang.MetaClass;
import groovy.lang.MetaMethod;
import groovy.lang.MetaProperty;

import java.util.List;

import org.codehaus.groovy.ast.ClassNode;

public class MetaClassDelegate implements MetaClass {

    /**
     * Receives every forwarded call; it is set once in the constructor and never replaced.
     */
    private final MetaClass delegate;

    public Object getAttribute(Class aClass, Object o, String s, boolean b) {
        return this.delegate.getAttribute(aClass, o, s, b);
    }

    public Object getAttribute(Object o, String s) {
        return this.delegate.getAttribute(o, s);
    }

    public ClassNode getClassNode() {
        return this.delegate.getClassNode();
    }

    public MetaMethod getMetaMethod(String s, Object[] objects) {
        return this.delegate.getMetaMethod(s, objects);
    }

    public List<MetaMethod> getMetaMethods() {
        return this.delegate.getMetaMethods();
    }

    public MetaProperty getMetaProperty(String s) {
        return this.delegate.getMetaProperty(s);
    }

    public List<MetaMethod> getMethods() {
        return this.delegate.getMethods();
    }

    public List<MetaProperty> getProperties() {
        return this.delegate.getProperties();
    }

    public Object getProperty(Class aClass, Object o, String s, boolean b, boolean b1) {
        return this.delegate.getProperty(aClass, o, s, b, b1);
    }

    public Object getProperty(Object o, String s) {
        return this.delegate.getProperty(o, s);
    }

    public MetaMethod getStaticMetaMethod(String s, Object[] objects) {
        return this.delegate.getStaticMetaMethod(s, objects);
    }

    public Class getTheClass() {
        return this.delegate.getTheClass();
    }

    public MetaProperty hasProperty(Object o, String s) {
        return this.delegate.hasProperty(o, s);
    }

    /**
     * Only the wrapped metaclass is initialized, since the wrapper has no state of its own to
     * prepare.
     */
    public void initialize() {
        this.delegate.initialize();
    }

    public Object invokeConstructor(Object[] objects) {
        return this.delegate.invokeConstructor(objects);
    }

    /**
     * This full overload, which carries the sender class and flags, forwards directly, so
     * overriding only the Object[] form below does not intercept calls that arrive through it.
     */
    public Object invokeMethod(Class aClass, Object o, String s, Object[] objects, boolean b, boolean b1) {
        return this.delegate.invokeMethod(aClass, o, s, objects, b, b1);
    }

    /**
     * A single Object argument is forwarded as it is, without going through the Object[] overload.
     */
    public Object invokeMethod(Object o, String s, Object o1) {
        return this.delegate.invokeMethod(o, s, o1);
    }

    /**
     * This is the overload that MacroMetaClassDelegate overrides to route macro calls.
     */
    public Object invokeMethod(Object o, String s, Object[] objects) {
        return this.delegate.invokeMethod(o, s, objects);
    }

    /**
     * The missing-method fallback also forwards, so the wrapped class's handling of unknown
     * methods stays in effect.
     */
    public Object invokeMissingMethod(Object o, String s, Object[] objects) {
        return this.delegate.invokeMissingMethod(o, s, objects);
    }

    public Object invokeMissingProperty(Object o, String s, Object o1, boolean b) {
        return this.delegate.invokeMissingProperty(o, s, o1, b);
    }

    public Object invokeStaticMethod(Object o, String s, Object[] objects) {
        return this.delegate.invokeStaticMethod(o, s, objects);
    }

    public MetaMethod pickMethod(String s, Class[] classes) {
        return this.delegate.pickMethod(s, classes);
    }

    public List<MetaMethod> respondsTo(Object o, String s, Object[] objects) {
        return this.delegate.respondsTo(o, s, objects);
    }

    public List<MetaMethod> respondsTo(Object o, String s) {
        return this.delegate.respondsTo(o, s);
    }

    /**
     * Constructor selection and argument transformation are left entirely to the wrapped
     * metaclass.
     */
    public int selectConstructorAndTransformArguments(int i, Object[] objects) {
        return this.delegate.selectConstructorAndTransformArguments(i, objects);
    }

    public void setAttribute(Class aClass, Object o, String s, Object o1, boolean b, boolean b1) {
        this.delegate.setAttribute(aClass, o, s, o1, b, b1);
    }

    public void setAttribute(Object o, String s, Object o1) {
        this.delegate.setAttribute(o, s, o1);
    }

    public void setProperty(Class aClass, Object o, String s, Object o1, boolean b, boolean b1) {
        this.delegate.setProperty(aClass, o, s, o1, b, b1);
    }

    public void setProperty(Object o, String s, Object o1) {
        this.delegate.setProperty(o, s, o1);
    }

    /**
     * The delegate is stored without a null check, so a null delegate fails with a
     * NullPointerException on the first forwarded call.
     */
    public MetaClassDelegate(final MetaClass delegate) {
        this.delegate = delegate;
    }
}
