/*
 * Hooks each kind of Groovy dispatch the sandbox intercepts: method, static and super calls,
 * constructors and super constructors, and property and attribute reads and writes. For each it
 * asks the SecuredResolver about the receiver and member, then passes the call on to the
 * superclass, which continues the interceptor chain. A denied check throws before super is
 * reached, so the intercepted operation never runs. The resolver is built once per interceptor and
 * reused for every call.
 */
package com.drarara.commons.util.groovy;

import javax.annotation.Nullable;

import org.kohsuke.groovy.sandbox.GroovyInterceptor;

/**
 * Checks each call that sandboxed Groovy code makes against a {@link SecuredResolver}, and throws a
 * {@link SecurityException} for a denied one.
 */
public class SecuredInterceptor extends GroovyInterceptor {

    /**
     * Built once from the constructor's class loader; a null loader gets the resolver's shared
     * default.
     */
    private final SecuredResolver resolver;

    /**
     * @param classLoader (optional) the class loader the sandboxed code is loaded with.
     */
    public SecuredInterceptor(@Nullable final ClassLoader classLoader) {
        this.resolver = SecuredResolver.getInstance(classLoader);
    }

    @Override
    public Object onMethodCall(final Invoker invoker, final Object receiver, final String method, final Object... args) throws Throwable {
        check(resolver.isMethodCallAllowed(receiver, method, args), receiver, method);
        return super.onMethodCall(invoker, receiver, method, args);
    }

    @Override
    public Object onStaticCall(final Invoker invoker, final Class receiver, final String method, final Object... args) throws Throwable {
        // Static calls are judged by class and method name only; the arguments are not consulted.
        check(resolver.isStaticCallAllowed(receiver, method), receiver, method);
        return super.onStaticCall(invoker, receiver, method, args);
    }

    @Override
    public Object onNewInstance(final Invoker invoker, final Class receiver, final Object... args) throws Throwable {
        // Constructors are judged by class alone, and "new" is the member named in the error
        // message.
        check(resolver.isClassAllowed(receiver), receiver, "new");
        return super.onNewInstance(invoker, receiver, args);
    }

    @Override
    public Object onSuperCall(final Invoker invoker, final Class senderType, final Object receiver, final String method, final Object... args) throws Throwable {
        // Both the superclass of the calling type and the method on the receiver must pass, so a
        // super call is refused when either the parent class is denied or the method is.
        check(resolver.isClassAllowed(senderType.getSuperclass()) && resolver.isMethodCallAllowed(receiver, method, args), receiver, method);
        return super.onSuperCall(invoker, senderType, receiver, method, args);
    }

    @Override
    public void onSuperConstructor(final Invoker invoker, final Class receiver, final Object... args) throws Throwable {
        check(resolver.isClassAllowed(receiver), receiver, "super");
        super.onSuperConstructor(invoker, receiver, args);
    }

    @Override
    public Object onGetProperty(final Invoker invoker, final Object receiver, final String property) throws Throwable {
        check(resolver.isPropertyAllowed(receiver, property), receiver, property);
        return super.onGetProperty(invoker, receiver, property);
    }

    @Override
    public Object onSetProperty(final Invoker invoker, final Object receiver, final String property, final Object value) throws Throwable {
        check(resolver.isPropertyAllowed(receiver, property), receiver, property);
        return super.onSetProperty(invoker, receiver, property, value);
    }

    @Override
    public Object onGetAttribute(final Invoker invoker, final Object receiver, final String attribute) throws Throwable {
        // Attribute access, Groovy's .@ form, follows the same rule as property access.
        check(resolver.isPropertyAllowed(receiver, attribute), receiver, attribute);
        return super.onGetAttribute(invoker, receiver, attribute);
    }

    @Override
    public Object onSetAttribute(final Invoker invoker, final Object receiver, final String attribute, final Object value) throws Throwable {
        check(resolver.isPropertyAllowed(receiver, attribute), receiver, attribute);
        return super.onSetAttribute(invoker, receiver, attribute, value);
    }

    /**
     * Names the type for the message: the class itself when the receiver is a Class, so a denied
     * System.exit reads java.lang.System.exit, and "null" for a null receiver.
     */
    private static void check(final boolean allowed, @Nullable final Object receiver, final String member) {
        if (!allowed) {
            final String type = receiver instanceof Class ? ((Class<?>) receiver).getName()
                    : receiver == null ? "null" : receiver.getClass().getName();
            throw new SecurityException(type + "." + member + " is not allowed in the sandbox.");
        }
    }
}
