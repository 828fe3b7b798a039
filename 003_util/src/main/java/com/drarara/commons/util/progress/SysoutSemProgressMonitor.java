/*
 * Prints progress to standard output. Each worked or setJobName call prints a 25-character bar of
 * # and - followed by the job and task names, and task calls print only when task-change logging
 * is on. Cancellation is never reported, and the locale falls back to the platform default when
 * none was given.
 */
package com.drarara.commons.util.progress;

import java.util.Locale;

public class SysoutSemProgressMonitor
      implements ISemProgressMonitor {

   private String mJobName;
   private String mTaskName;
   private int mTotalWorked;
   private int mTotalToWork;
   private boolean mLogTaskChanges;

   private Locale mLocale;

   public SysoutSemProgressMonitor() {
   }

   public SysoutSemProgressMonitor(final Locale pLocale) {
      mLocale = pLocale;
   }

   public boolean isLogTaskChanges() {
      return mLogTaskChanges;
   }

   public void setLogTaskChanges(final boolean pLogTaskChanges) {
      mLogTaskChanges = pLogTaskChanges;
   }

   @Override
   public void beginJob(final String pJobName, final int pTotalWork) {

      System.out.println("Begin job: " + pJobName + " To do:" + pTotalWork);

      mJobName = pJobName;
      mTotalToWork = pTotalWork;
   }

   @Override
   public void done() {
      System.out.println("Job done: " + mJobName);
   }

   @Override
   public boolean isCanceled() {
      /* NOOP */
      return false;
   }

   @Override
   public void setCanceled(final boolean pValue) {
      /* NOOP */
   }

   @Override
   public void setJobName(final String pJobName) {
      mJobName = pJobName;
      sysout();
   }

   @Override
   public void task(final String pTaskName) {
      // The name is stored even when it is not printed, so the next bar printed by worked or
      // setJobName shows it.
      mTaskName = pTaskName;
      if (mLogTaskChanges) {
         sysout();
      }
   }

   @Override
   public void worked(final int pWork) {
      mTotalWorked += pWork;
      sysout();
   }

   private void sysout() {
      final int size = 25;
      final StringBuilder builder = new StringBuilder();

      // Scales the fraction of work done to the bar width. For example, 10 of 40 worked gives 0.25
      // * 25 = 6.25, which truncates to 6 filled cells. A negative total, such as
      // UNKNOWN_AMOUNT_OF_WORK, gives a negative count, so no cell is filled.
      final int done = (int) (1.0 * mTotalWorked / mTotalToWork * size);

      for (int i = 0; i < size; i++) {
         if (i < done) {
            builder.append("#");
         } else {
            builder.append("-");
         }
      }

      builder.append(" Job: \"").append(mJobName).append("\"");
      builder.append(", Task: \"").append(mTaskName).append("\"");
      System.out.println(builder);
   }

   public String getJobName() {
      return mJobName;
   }

   public String getTaskName() {
      return mTaskName;
   }

   public int getTotalWorked() {
      return mTotalWorked;
   }

   int getTotalToWork() {
      return mTotalToWork;
   }

   @Override
   public Locale getLocale() {
      if (mLocale != null) {
         return mLocale;
      }
      return Locale.getDefault();
   }

}
