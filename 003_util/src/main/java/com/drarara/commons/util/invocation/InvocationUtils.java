/*
 * Runs Commons BeanUtils reflection calls inside AccessController.doPrivileged: invoking instance
 * and static methods, finding property types, and getting or setting simple and nested properties.
 * Most public methods catch any exception and pass it to throwTranslatedException, which unwraps
 * an InvocationTargetException to the exception the target threw and rethrows everything
 * unchecked. getPropertyUsingGetters splits a dotted expression and walks it with
 * getSimpleOrComputedProperty, which calls a get- or is-prefixed no-argument getter. Segments
 * ending in * or [...] fan out over an Iterable into a List or a Map. A null intermediate value
 * yields the UNDEFINED_VALUE sentinel rather than null.
 */
package com.drarara.commons.util.invocation;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Utility class for dynamic invocations, property access (getter, setter), etc.
 *
 */
public abstract class InvocationUtils {

    /**
     * Suffix marking a segment whose getter returns an Iterable; each element then receives the
     * rest of the expression, so "items*.name" reads name from every element of items.
     */
    private static final String BROWSE_ITERABLE = "*";

    /**
     * Sentinel compared by identity, so callers can tell "path broken by a null intermediate"
     * apart from "property whose value is null"; toString gives it a readable name in messages.
     */
    public static final Object UNDEFINED_VALUE = new Object() {
        @Override
        public String toString() {
            return "UNDEFINED_VALUE";
        }
    };
    /**
     * Zero-length parameter-type array used to look up no-argument getters.
     */
    private static final Class<?>[] EMPTY_ARGS = new Class[0];
    /**
     * Zero-length argument array used to call those getters.
     */
    private static final Object[] EMPTY_OBJS = new Object[0];
    /**
     * Segment separator; it is passed through Pattern.quote before split, because a bare "." regex
     * would match every character.
     */
    private static final String PROP_SEP = ".";

    /**
     * With this private constructor the class cannot be instantiated from outside, so it is used
     * only through its static methods.
     */
    private InvocationUtils() {
    }

    /**
     * Invokes a method gettting a collection as result (i.e. the result type is based on the actual returned object)
     *
     *
     * @param pObject
     *        target object
     * @param pMethodName
     * @return
     */
    public static Collection<?> getCollection(final Object pObject, final String pMethodName) {
        // The result is cast at runtime to Collection, so a method that returns something else
        // fails with a ClassCastException. That exception is thrown inside the try, caught, and
        // rethrown unchanged because it is already unchecked.
        return AccessController.doPrivileged(new PrivilegedAction<Collection<?>>() {
            @SuppressWarnings("unchecked")
            @Override
            public Collection<?> run() {
                Collection<?> result;
                try {
                    // A null argument array is handed to BeanUtils, which looks up a method that
                    // takes no arguments.
                    result = (Collection<?>) MethodUtils.invokeMethod(pObject, pMethodName, null);
                } catch (Exception e) {
                    throwTranslatedException(e);
                    // unreachable: throwTranslatedException always throws
                    result = null;
                }
                return result;
            }
        });
    }

    /**
     * Invokes a method with no parameter
     *
     *
     * @param pObject
     *        target object
     * @param pMethodName
     * @return
     */
    public static Object invokeSimpleMethod(final Object pObject, final String pMethodName) {
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                Object result;
                try {
                    // Same lookup as getCollection, but with no cast, so any return type,
                    // including null, is passed back as is.
                    result = MethodUtils.invokeMethod(pObject, pMethodName, null);
                } catch (Exception e) {
                    throwTranslatedException(e);
                    // unreachable: throwTranslatedException always throws
                    result = null;
                }
                return result;
            }
        });
    }

    /**
     * Invokes a static method with given arguments.
     *
     *
     * @param clazz
     * @param methodName
     * @param args
     * @return
     */
    public static Object invokeStaticMethod(final Class<?> clazz, final String methodName, final Object... args) {
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                Object result;
                try {

                    // Exact matching: the argument classes must equal the declared parameter
                    // types, so a method that only accepts a supertype of an argument is not
                    // selected. With no varargs given, args is an empty array and a no-argument
                    // static method is sought.
                    result = MethodUtils.invokeExactStaticMethod(clazz, methodName, args);
                } catch (Exception e) {
                    throwTranslatedException(e);
                    // unreachable: throwTranslatedException always throws
                    result = null;
                }
                return result;
            }
        });
    }

    /**
     * Invokes a method with parameters
     *
     *
     * @param pObject
     *        target object
     * @param pMethodName
     * @param pArgs
     *        arguments
     * @return
     */
    public static Object invokeMethod(final Object pObject, final String pMethodName, final Object[] pArgs) {
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                Object result;
                try {
                    // Unlike invokeStaticMethod, BeanUtils may pick a method whose parameter types
                    // are assignable from the runtime classes of pArgs.
                    result = MethodUtils.invokeMethod(pObject, pMethodName, pArgs);
                } catch (Exception e) {
                    throwTranslatedException(e);
                    // unreachable: throwTranslatedException always throws
                    result = null;
                }
                return result;
            }
        });
    }

    /**
     * Returns the return type for the given method name and parameters on the given class
     *
     *
     * @param pClass
     * @param pMethodName
     * @param pParamTypes
     * @return
     */
    public static Class<?> getAccessibleMethodReturnType(final Class<?> pClass, final String pMethodName,
            final Class<?>[] pParamTypes) {
        return AccessController.doPrivileged(new PrivilegedAction<Class<?>>() {
            @Override
            public Class<?> run() {
                // Looks up a publicly accessible method by its exact declared parameter types,
                // then reports only its declared return type.
                Method method = MethodUtils.getAccessibleMethod(pClass, pMethodName, pParamTypes);
                return method.getReturnType();
            }
        });
    }

    /**
     * Returns the type of a property (field / property)
     *
     *
     * @param pObject
     * @param pPropertyName
     * @return
     */
    public static Class<?> getPropertyType(final Object pObject, final String pPropertyName) {
        return AccessController.doPrivileged(new PrivilegedAction<Class<?>>() {
            @Override
            public Class<?> run() {
                Class<?> propType;
                try {
                    // For a nested name such as "address.city", BeanUtils throws
                    // NestedNullException when address is null; the catch below handles that case.
                    propType = PropertyUtils.getPropertyType(pObject, pPropertyName);
                } catch (NestedNullException e) {
                    // When receiving a NestedNullException, seek for the
                    // property
                    // in the object properties descriptor.

                    propType = null;

                    // Fallback over the descriptors of the object's runtime class. It matches only
                    // a top-level name: a nested name like "address.city" never equals a
                    // descriptor name, so in that case the result stays null.
                    PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(pObject.getClass());

                    for (PropertyDescriptor propertyDescriptor : descriptors) {
                        if (propertyDescriptor.getName().equals(pPropertyName)) {
                            propType = propertyDescriptor.getPropertyType();
                            break;
                        }
                    }
                } catch (Exception e) {
                    throwTranslatedException(e);
                    // unreachable: throwTranslatedException always throws
                    propType = null;
                }
                return propType;
            }
        });
    }

    /**
     * Returns the type of a property (field / property)
     *
     *
     * @param clazz
     * @param propertyName
     * @return
     */
    public static Class<?> getPropertyType(final Class<?> clazz, final String propertyName) {
        return AccessController.doPrivileged(new PrivilegedAction<Class<?>>() {
            @Override
            public Class<?> run() {
                Class<?> propType = null;
                // Reads only this class's top-level bean descriptors. An unknown or nested name
                // returns null instead of throwing, and no instance is needed.
                PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(clazz);

                for (PropertyDescriptor propertyDescriptor : descriptors) {
                    if (propertyDescriptor.getName().equals(propertyName)) {
                        propType = propertyDescriptor.getPropertyType();
                        break;
                    }
                }

                return propType;
            }
        });

    }

    /**
     *
     * Returns the value of a nested property (field / property)
     *
     *
     * @param pObject
     * @param pPropertyName
     * @return
     */
    public static Object getNestedProperty(final Object pObject, final String pPropertyName) {
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                Object value;
                try {
                    // Follows dotted names through getters; for example "address.city" calls
                    // getAddress() and then getCity() on the result.
                    value = PropertyUtils.getNestedProperty(pObject, pPropertyName);
                } catch (NestedNullException e) {
                    // A null intermediate, such as address being null for "address.city", becomes
                    // UNDEFINED_VALUE rather than an exception. Every other failure is rethrown
                    // unchecked below.
                    value = InvocationUtils.UNDEFINED_VALUE;
                } catch (Exception e) {
                    throwTranslatedException(e);
                    // unreachable: throwTranslatedException always throws
                    value = null;
                }
                return value;
            }
        });
    }

    /**
     *
     * Sets the value of a nested property (field / property)
     *
     *
     * @param pObject
     * @param pPropertyName
     * @param pValue
     */
    public static void setNestedProperty(final Object pObject, final String pPropertyName, final Object pValue) {
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                try {
                    // There is no special case for a null intermediate here, so a
                    // NestedNullException propagates to the caller. The run method returns null
                    // only because the action type is Void.
                    PropertyUtils.setNestedProperty(pObject, pPropertyName, pValue);
                } catch (Exception e) {
                    throwTranslatedException(e);
                }
                return null;
            }
        });
    }

    /**
     * Returns the value of a simple property (field / property)
     *
     *
     * @param pObject
     * @param pPropertyName
     * @return
     */
    public static Object getSimpleProperty(final Object pObject, final String pPropertyName) {
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                Object value;
                try {
                    // No UNDEFINED_VALUE case here: every failure, including a missing property,
                    // propagates unchecked.
                    value = PropertyUtils.getSimpleProperty(pObject, pPropertyName);
                } catch (Exception e) {
                    throwTranslatedException(e);
                    // unreachable: throwTranslatedException always throws
                    value = null;
                }
                return value;
            }
        });
    }

    /**
     *
     * Sets the value of a simple property (field / property)
     *
     *
     * @param pObject
     * @param pPropertyName
     * @param pValue
     */

    public static void setSimpleProperty(final Object pObject, final String pPropertyName, final Object pValue) {
        AccessController.doPrivileged(new PrivilegedAction<Void>() {

            @Override
            public Void run() {
                try {
                    // Any failure, such as a missing setter or a value of the wrong type, is
                    // rethrown unchecked.
                    PropertyUtils.setSimpleProperty(pObject, pPropertyName, pValue);
                } catch (Exception e) {
                    throwTranslatedException(e);
                }
                return null;
            }
        });
    }

    /**
     * Finds a public no-argument getter using bean naming: it upper-cases the first character and
     * tries "get" first, then "is". For example, "id" tries getId() and then isId(). The return
     * type is not checked, so an is-prefixed method of any type qualifies. The result is null when
     * neither method exists, and an empty name fails at charAt(0).
     */
    public static Method getSimpleOrComputedPropertyGetterMethod(final Class<?> pClass, final String pPropertyName) {
        return AccessController.doPrivileged(new PrivilegedAction<Method>() {

            @Override
            public Method run() {
                // Only the first character changes, so "xValue" becomes "XValue" and the lookup is
                // getXValue, and "URL" stays "URL".
                String upperCased = Character.toUpperCase(pPropertyName.charAt(0)) + pPropertyName.substring(1);
                Method method = MethodUtils.getAccessibleMethod(pClass, "get" + upperCased, EMPTY_ARGS);
                if (method == null) {
                    method = MethodUtils.getAccessibleMethod(pClass, "is" + upperCased, EMPTY_ARGS);
                }
                return method;
            }
        });
    }

    /**
     * Returns a simple or computed property. For instance, given a class having attribute id of type long with getter
     * getId(), the method return getId() result
     *
     * @param pObject
     * @param pPropertyName
     * @return
     */
    public static Object getSimpleOrComputedProperty(final Object pObject, final String pPropertyName) {
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {

            @Override
            public Object run() {
                // The lookup uses the runtime class, so a getter declared only on a subclass is
                // found; pObject must be non-null. A missing getter raises a RuntimeException
                // naming the property, the class and the object.
                Method method = getSimpleOrComputedPropertyGetterMethod(pObject.getClass(), pPropertyName);
                if (method == null) {
                    throw new RuntimeException(
                            MessageFormat.format("Getter not found for property {0} on class {1} (object is {2})",
                                    pPropertyName, pObject.getClass().getName(), pObject));
                } else {
                    try {
                        // An exception thrown by the getter arrives wrapped in an
                        // InvocationTargetException; the translation below rethrows the getter's
                        // own exception.
                        return method.invoke(pObject, EMPTY_OBJS);
                    } catch (Exception e) {
                        throwTranslatedException(e);
                        // unreachable: throwTranslatedException always throws
                        return null;
                    }
                }
            }

        });
    }

    /**
     * Translate invocation exceptions
     *
     * @param pE
     */
    private static void throwTranslatedException(Exception pE) {
        // Never returns normally, because every branch ends in throwUnchecked, which always
        // throws. An InvocationTargetException is replaced by its target exception, so callers
        // see, for example, a getter's IllegalStateException directly. If there is no target, the
        // wrapper itself is rethrown; being checked, it is wrapped in a RuntimeException.
        if (pE instanceof InvocationTargetException) {
            InvocationTargetException ite = (InvocationTargetException) pE;
            if (ite.getTargetException() != null) {
                throwUnchecked(ite.getTargetException());
            } else {
                throwUnchecked(ite);
            }
        } else {
            throwUnchecked(pE);
        }
    }

    /**
     * Errors and RuntimeExceptions are rethrown unchanged. A checked throwable, such as
     * IllegalAccessException, becomes the cause of a new RuntimeException.
     */
    private static void throwUnchecked(Throwable pE) {
        if (pE instanceof Error) {
            throw (Error) pE;
        } else if (pE instanceof RuntimeException) {
            throw (RuntimeException) pE;
        }
        throw new RuntimeException(pE);
    }

    /**
     * Retrieve a property using a property expression of getters, where each .* means iteration on all items of an
     * {@link Iterable}
     * <p>
     * Ex. records.*.value.*.elementType.baseElementValue.name
     * <p>
     *
     *
     * @param pObject
     * @param pPropertyExpression
     * @return
     */
    public static Object getPropertyUsingGetters(final Object pObject, final String pPropertyExpression) {
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                // Example: "orders*.total" splits into "orders*" and "total". Each segment is
                // either a plain getter name, a name ending in *, or a name followed by [key].
                String[] simpleProps = pPropertyExpression.split(Pattern.quote(PROP_SEP));
                // Starts at segment 0, and uses UNDEFINED_VALUE as the result when the walk meets
                // a null value.
                return getPropertyUsingGetters(pObject, simpleProps, 0, UNDEFINED_VALUE);
            }
        });
    }

    /**
     * Retrieve a property using a property expression of getters, where each .* means iteration
     *
     *
     * @param pObject
     * @param simpleProps
     * @param pStartIndex
     * @param pUndefinedValue
     * @return
     */
    @SuppressWarnings({ "unchecked", "rawtypes", "boxing" })
    private static Object getPropertyUsingGetters(final Object pObject, final String[] simpleProps,
            final int pStartIndex, final Object pUndefinedValue) {
        // Resolves segments from pStartIndex on. The * and [...] branches call this method
        // recursively for each element with the next index, so nested fan-outs yield nested Lists
        // or Maps.
        return AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {

                Object currentObject = pObject;

                for (int index = pStartIndex; index < simpleProps.length; index++) {

                    // The check runs only before a segment is applied. A null value midway returns
                    // pUndefinedValue, but a null from the last getter is returned as null.
                    if (currentObject == null) {
                        return pUndefinedValue;
                    }
                    String simpleProp = simpleProps[index];
                    // For a segment "items*": items is read, cast to Iterable (any other type
                    // fails with ClassCastException), and the remaining segments are resolved for
                    // each element in iteration order. With nothing after *, the recursion applies
                    // no segment, so the elements themselves fill the list.
                    if (simpleProp.endsWith(BROWSE_ITERABLE)) {

                        // If we encounter *, we need to iterate over an
                        // Iterable instance
                        simpleProp = simpleProp.substring(0, simpleProp.length() - BROWSE_ITERABLE.length());
                        currentObject = InvocationUtils.getSimpleOrComputedProperty(currentObject, simpleProp);
                        if (currentObject == null) {
                            return pUndefinedValue;
                        }
                        final Iterable<?> objs = (Iterable<?>) currentObject;

                        final int j = index + 1;

                        final List<Object> result = new ArrayList<>();

                        for (Object object : objs) {

                            result.add(getPropertyUsingGetters(object, simpleProps, j, pUndefinedValue));
                        }
                        // Returning here ends this walk, because the recursion has already used
                        // the remaining segments.
                        return result;
                    } else if (simpleProp.endsWith("]")) {
                        final int idx = simpleProp.indexOf("[");
                        if (idx == -1) {
                            // A segment ending in "]" with no "[" is rejected.
                            throw new RuntimeException("Invalid property expression");
                        } else {
                            // Map iteration
                            final String realSimpleProp = simpleProp.substring(0, idx);
                            // Example: "items[code]" gives realSimpleProp "items" and mapKeyProp
                            // "code"; "items[]" gives an empty key property.
                            final String mapKeyProp = simpleProp.substring(idx + "[".length(),
                                    simpleProp.length() - "]".length());

                            currentObject = InvocationUtils.getSimpleOrComputedProperty(currentObject, realSimpleProp);
                            if (currentObject == null) {
                                return pUndefinedValue;
                            }
                            final Iterable<?> objs = (Iterable<?>) currentObject;

                            final int j = index + 1;

                            final Map<Object, Object> resultMap = new HashMap<>();

                            for (Object object : objs) {

                                final Object key;
                                // Empty brackets use the element itself as the key.
                                if (mapKeyProp.isEmpty()) {
                                    key = object;
                                } else {
                                    key = InvocationUtils.getSimpleOrComputedProperty(object, mapKeyProp);
                                }

                                final Object value;
                                // When this is the last segment, each element is its own value;
                                // otherwise the rest of the path is resolved per element. Elements
                                // with equal keys overwrite one another, so the one iterated last
                                // wins.
                                if (j == simpleProps.length) {
                                    value = object;
                                } else {
                                    value = getPropertyUsingGetters(object, simpleProps, j, pUndefinedValue);
                                }

                                resultMap.put(key, value);
                            }
                            return resultMap;
                        }
                    } else {
                        // A plain segment calls its getter. A missing getter throws, while a null
                        // result is caught by the check at the top of the next iteration.
                        currentObject = InvocationUtils.getSimpleOrComputedProperty(currentObject, simpleProp);
                    }
                }
                // This is reached only when no * or [...] segment occurred; the result is the last
                // getter's value, which may be null.
                return currentObject;
            }
        });
    }
}
