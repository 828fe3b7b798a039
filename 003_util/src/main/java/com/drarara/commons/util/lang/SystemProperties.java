package com.drarara.commons.util.lang;

import com.google.common.base.Splitter;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheBuilderSpec;
import com.drarara.commons.util.collections.GuavaCollectors;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to access {@code Drarara} system properties.
 * <p>
 * Illegal values for enum and cache properties lead to a WARNING log.<br>
 *              This allow to catch any typos in properties which would be otherwise hard to debug.
 * <p>
 * Also note that SecurityException could be thrown by {@link System#getProperty(String)}. If this is the case,
 *              we will log it as a WARNING message and just do as if the property was not set.
 */
public class SystemProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemProperties.class);

    /**
     * Base name of all Drarara System properties.
     */
    public static final String PROP_BASE = "com.drarara.mdm.";

    /** Utility class */
    private SystemProperties() {
        // Thrown even when the constructor is called through reflection, so no instance can exist.
        throw new AssertionError("No Instantiate");
    }

    /**
     * Returns a boolean system property.
     * @param propName name of the system property.
     * @param pDefaultValue default value in case of the system property is not set.
     * @return whether the system property is set to something that is "true" or "1".
     */
    public static boolean booleanProp(String propName, boolean pDefaultValue) {
        boolean lValue = false;
        try {
            // doPrivileged runs the read with this class's permissions, so callers under a
            // security manager need no property permission of their own.
            final String propValue = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(propName));
    
            if (propValue == null) {
                return pDefaultValue;
            }
    
            // Only "true" in any case, or exactly "1", gives true. Any other set value, such as
            // "yes" or " true", gives false rather than the default.
            if ((!"true".equalsIgnoreCase(propValue)) && (!"1".equals(propValue))) {
                lValue = false;
            } else {
                lValue = true;
            }
        } catch (SecurityException e) {
            // A denied read is logged and treated as if the property were unset.
            logSecurityException(e, propName);
            return pDefaultValue;
        }
        return lValue;
    }

    /**
     * Returns a string system property.
     * @param propName name of the system property.
     * @return the value of the system property (may be null)
     */
    public static String stringProp(String propName) {
        return stringProp(propName, null);
    }

    /**
     * Returns a string system property.
     * @param propName name of the system property.
     * @param defaultValue default value in case of the system property is not set.
     * @return the value of the system property, or default value if not set.
     */
    public static String stringProp(String propName, String defaultValue) {
        try {
            final String propValue = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(propName));
            if (propValue != null) {
                return propValue;
            }
            return defaultValue;
        } catch (SecurityException e) {
            logSecurityException(e, propName);
            return defaultValue;
        }
    }

    /**
     * Returns a cache property as a CacheBuilder.
     * @param propName the property to get the value of
     * @param defaultValue a default value
     * @return an instance of {@link CacheBuilder} with the same settings as defined in the property, or defaultValue if not set or invalid.
     * @implNote The parsed String must follow the rules of {@link CacheBuilderSpec#parse(String)}.<br/>
     * If the property is set but invalid, we will still fallback to the provided defaultValue but we will therefore log a warning to catch the error.
     */
    public static CacheBuilder<Object, Object> cacheBuilderSpecProperty(String propName, CacheBuilder<Object, Object> defaultValue) {
        try {
            final String propValue = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(propName));
    
            if (propValue == null) {
                return defaultValue;
            }
    
            try {
                final CacheBuilderSpec cacheBuilderSpec = CacheBuilderSpec.parse(propValue);
                // Each call with a set value builds a new CacheBuilder. An unset or invalid value
                // returns the given defaultValue instance itself.
                return CacheBuilder.from(cacheBuilderSpec);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("[{}] for property [{}] is not a valid CacheBuilderSpec. Using default value.", propValue, propName);
                return defaultValue;
            }
        } catch (SecurityException e) {
            logSecurityException(e, propName);
            return defaultValue;
        }
    }

    /**
     * Returns an integer system property.
     * @param propName name of the system property.
     * @param defaultValue default value in case of the system property is not set.
     * @return the value of the system property as an integer, or default value if not set.
     */
    public static int intProp(String propName, int defaultValue) {

        try {
            final String propValue = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(propName));
            if (propValue == null) {
                return defaultValue;
            }

            try {
                // Unlike enum and cache properties, an unparsable value falls back to the default
                // without a warning. Surrounding spaces or a value beyond int range, such as
                // "3000000000", give the default.
                return Integer.parseInt(propValue);
            } catch (NumberFormatException e) {
                // not an integer
                // nothing to do
            }

            return defaultValue;
        } catch (SecurityException e) {
            logSecurityException(e, propName);
            return defaultValue;
        }
    }

    /**
     * Returns a long system property.
     * @param propName name of the system property.
     * @param defaultValue default value in case of the system property is not set.
     * @return the value of the system property as an long, or default value if not set.
     */
    public static long longProp(String propName, long defaultValue) {

        try {
            final String propValue = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(propName));
            if (propValue == null) {
                return defaultValue;
            }

            try {
                // Same fallback without a warning as intProp, for anything that is not a plain
                // long.
                return Long.parseLong(propValue);
            } catch (NumberFormatException e) {
                // not a long
                // nothing to do
            }

            return defaultValue;
        } catch (SecurityException e) {
            logSecurityException(e, propName);
            return defaultValue;
        }
    }

    /**
     * Returns an enum system property as the enum element whose name is the specified value.<br/>
     * If the property is not set or the specified value is not one of enum keys,
     * will use the specified default value.
     * @param propName name of the system property.
     * @param enumType the type of enum (ex: Javatype.class)
     * @param defaultValue default value in case of the system property is not set.
     * @return the value of the system property as an enum key, or the specified default value if not set.
     */
    public static <T extends Enum<T>> T enumProp(String propName, Class<T> enumType, T defaultValue) {
        try {
            final String propValue = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(propName));
            if (propValue == null) {
                return defaultValue;
            }
            try {
                // The value must match the constant name exactly, including case: "info" does not
                // match INFO.
                return Enum.valueOf(enumType, propValue);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("[{}] for property [{}] is not a valid value for {}. Using default value.", propValue, propName, enumType);
                return defaultValue;
            }
        } catch (SecurityException e) {
            logSecurityException(e, propName);
            return defaultValue;
        }
    }

    /**
     * Tells whether at least the given Java version is used to run the code.
     * @param requiredVersion the tested java version.
     * Namely for Java 11, requiredVersion = 11
     * For Java 8, java.specification.version is 1.8 and requiredVersion = 8
     * @return true if the java version used is at least the one given in parameter
     */
    public static boolean isAtLeastJavaVersion(int requiredVersion) {
        try {
            final String version = getJavaSpecificationVersion();
            // Splitting "1.8" gives [1, 8] and "11" gives [11]. A non-numeric part makes parseInt
            // throw.
            final List<Integer> versionElements = Splitter.on(".").splitToList(version).stream().map(s ->
                Integer.parseInt(s)).collect(GuavaCollectors.toImmutableList());

            // In the 1.x scheme the major version is the second element.
            if(versionElements.get(0) == 1){
                if(versionElements.get(1) >= requiredVersion){
                    return true;
                }
            } else if(versionElements.get(0) >= requiredVersion){
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any failure gives false. This includes a null version when access is denied, and a
            // bare "1" with no second element.
            LOGGER.warn("Error checking java version", e);
            return false;
        }
    }

    /**
     * @return the value of the system {@code java.specification.version} property, may be null if security access denied.
     */
    public static String getJavaSpecificationVersion() {
        return stringProp("java.specification.version");
    }

    /**
     * @return true if the java version used is at least Java 8
     */
    public static boolean isAtLeastJava8(){
        return isAtLeastJavaVersion(8);
    }

    private static void logSecurityException(SecurityException e, String propName) {
        LOGGER.warn("Failed to read system property [{}] because of security exception using default value", propName, e);
    }
}
