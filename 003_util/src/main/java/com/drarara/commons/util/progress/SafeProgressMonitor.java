package com.drarara.commons.util.progress;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This progress monitor implementation ensures that all {@link Exception}s thrown by the wrapped monitor are caught.
 * They are logged and lost. It concerns custom implementations of the {@link ISemProgressMonitor} provided by third
 * parties.
 * <p>
 * <b>
 * This class should be used by plugin developers as soon as they receive a {@link ISemProgressMonitor} and/or forward it
 * to somewhere else.
 * </b><br>
 * {@link #beginJob(String, int)}
 * {@link #done()}
 * {@link #isCanceled()}
 * {@link #setCanceled(boolean)}
 * {@link #setJobName(String)}
 * {@link #task(String)}
 * {@link #worked(int)}
 * {@link #getLocale()}
 */
public class SafeProgressMonitor
      implements ISemProgressMonitor {

   /**
    * Every delegated call catches Exception. Errors still propagate.
    */
   private final ISemProgressMonitor mProgressMonitor;

   private static final Logger LOGGER = LoggerFactory.getLogger(SafeProgressMonitor.class);

   public SafeProgressMonitor(final ISemProgressMonitor pMonitor) {
      mProgressMonitor = pMonitor;
   }

   @Override
   public void beginJob(final String pJobName, final int pTotalWork) {
      try {
         // Runtime exceptions are caught too, including OperationCanceledException, so none reach
         // the caller from this wrapper.
         mProgressMonitor.beginJob(pJobName, pTotalWork);
      } catch (final Exception t) {
         // The wrapped monitor's class is logged to identify the failing implementation, and the
         // call then carries on as if it had succeeded.
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
      }
   }

   @Override
   public void done() {
      try {
         mProgressMonitor.done();
      } catch (final Exception t) {
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
      }
   }

   @Override
   public boolean isCanceled() {
      try {
         return mProgressMonitor.isCanceled();
      } catch (final Exception t) {
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
         // A failing isCanceled reads as not canceled, so the work keeps running.
         return false;
      }
   }

   @Override
   public void setCanceled(final boolean pValue) {
      try {
         mProgressMonitor.setCanceled(pValue);
      } catch (final Exception t) {
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
      }
   }

   @Override
   public void setJobName(final String pJobName) {
      try {
         mProgressMonitor.setJobName(pJobName);
      } catch (final Exception t) {
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
      }
   }

   @Override
   public void task(final String pTaskName) {
      try {
         mProgressMonitor.task(pTaskName);
      } catch (final Exception t) {
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
      }
   }

   @Override
   public void worked(final int pWork) {
      try {
         mProgressMonitor.worked(pWork);
      } catch (final Exception t) {
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
      }
   }

   @Override
   public Locale getLocale() {
      try {
         return mProgressMonitor.getLocale();
      } catch (final Exception t) {
         LOGGER.warn(
               "Unexpected exception thrown by ISemProgressMonitor {}",
               mProgressMonitor.getClass().getName(), t);
         // Falls back to the JVM default locale when the wrapped getLocale throws.
         return Locale.getDefault();
      }
      
   }

}
