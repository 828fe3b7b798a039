package com.drarara.commons.util.osgi;

import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Utility methods to interact with OSGi
 */
public final class OsgiUtil {

   private OsgiUtil() {
   }

   /**
    * Returns <code>true</code> if this class was loaded from an OSGi bundle
    */
   public static boolean isRunningInOsgi() {
      // FrameworkUtil returns null when this class was not loaded by a bundle class loader, such
      // as on a plain JVM classpath.
      if (FrameworkUtil.getBundle(OsgiUtil.class) != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * @return <code>true</code> if the OSGi Framework is stopping, else <code>false</code>
    */
   public static boolean isFrameworkStopping() {
      final Bundle systemBundle = getSystemBundle();
      // The system bundle enters STOPPING while the framework is shutting down.
      if (systemBundle.getState() == Bundle.STOPPING) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * @return the Bundle symbolic name that contains the given class, or <code>null</code> if there is none.
    */
   @Nullable
   public static String getBundleSymbolicName(final Class<?> clazz) {
      final Bundle bundle = FrameworkUtil.getBundle(clazz);
      return bundle == null ? null : bundle.getSymbolicName();
   }

   /**
    * @return the OSGi system {@link Bundle}
    */
   public static Bundle getSystemBundle() {
      // "system.bundle" is the standard alias for the framework's system bundle. The lookup goes
      // through the Eclipse runtime Platform.
      return Platform.getBundle("system.bundle");
   }

   /**
    * @return The OSGi Classloader of the system bundle.
    */
   public static ClassLoader getSystemClassLoader() {
      final Bundle bundle = getSystemBundle();
      // The wiring gives access to the class loader of the bundle's current resolution.
      final BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
      return bundleWiring.getClassLoader();
   }


   /**
    * Runs the given {@link Callable} in the system classloader.
    * The context classloader is restored upon completion.
    * <p>
    * Useful when it is necessary to instantiate a class that is part of the framework (Eclipse or other framework)
    */
   public static <V> V systemThreadExec(final Callable<V> callable) {
      return execWithClassloader(getSystemClassLoader(), callable);
   }

   /**
    * Runs the given {@link Callable} with the given classloader as context classloader.
    * The context classloader is restored upon completion.
    *
    * @param classLoader the {@link ClassLoader} that will be used to execute the given callable.
    * @param callable    the callable to evaluate.
    */
   public static <V> V execWithClassloader(ClassLoader classLoader, final Callable<V> callable) {
      // The loader is captured before the switch so the finally block can restore it even when the
      // callable throws.
      final ClassLoader currentContextClassLoader = Thread.currentThread().getContextClassLoader();
      try {
         Thread.currentThread().setContextClassLoader(classLoader);
         try {
            return callable.call();
         } catch (Exception e) {
            // Checked and runtime exceptions are both wrapped, so callers always get an
            // IllegalStateException with the original as its cause. Errors propagate unwrapped.
            throw new IllegalStateException(e);
         }
      } finally {
         Thread.currentThread().setContextClassLoader(currentContextClassLoader);
      }
   }

   /**
    * Runs the given {@link Runnable} in the system classloader.
    * The context classloader is restored upon completion.
    * <p>
    * Useful when it is necessary to instantiate a class that is part of the framework (Eclipse or other framework)
    */
   public static void systemThreadExec(final Runnable aRunnable) {
      // Unlike the Callable variant, nothing is wrapped here. Runtime exceptions from the runnable
      // propagate unchanged once the loader is restored.
      final ClassLoader currentContextClassLoader = Thread.currentThread().getContextClassLoader();
      try {
         Thread.currentThread().setContextClassLoader(getSystemClassLoader());
         aRunnable.run();
      } finally {
         Thread.currentThread().setContextClassLoader(currentContextClassLoader);
      }
   }

}
