package com.drarara.commons.util.progress;

import java.util.Locale;

/**
 * An implementation of the {@link ISemProgressMonitor} where all progress reporting is a no-op; useful when we just
 * want to listen for the cancellation.
 */
public class LazySemProgressMonitor
      implements ISemProgressMonitor {

   /**
    * Every progress call is a no-op, so this flag and the locale are the only observable state.
    */
   private boolean mCanceled;
   private Locale mLocale;

   public LazySemProgressMonitor() {
      mLocale = Locale.getDefault();
   }

   public LazySemProgressMonitor(final Locale pLocale) {
      // The locale is stored as given. A null here is returned as is, with no fallback to the
      // default.
      mLocale = pLocale;
   }

   @Override
   public void beginJob(final String pJobName, final int pTotalWork) {
   }

   @Override
   public void done() {
   }

   @Override
   public boolean isCanceled() {
      return mCanceled;
   }

   @Override
   public void setCanceled(final boolean pValue) {
      mCanceled = pValue;
   }

   @Override
   public void setJobName(final String pJobName) {
   }

   @Override
   public void task(final String pTaskName) {
   }

   @Override
   public void worked(final int pWork) {
   }

   @Override
   public Locale getLocale() {
      return mLocale;
   }
}
