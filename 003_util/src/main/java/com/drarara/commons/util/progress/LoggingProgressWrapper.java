/*
 * Forwards every call to a base monitor and also writes progress to the given logger. It keeps its
 * own copy of the job name and total work so that log lines can name the job. Task and worked
 * messages are logged only after beginJob or setJobName has set a job name.
 */
package com.drarara.commons.util.progress;

import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;

public class LoggingProgressWrapper
      implements ISemProgressMonitor {

   private ISemProgressMonitor mBaseMonitor;
   private Logger mLogger;
   private String mJobName;
   private int totalWork;

   public LoggingProgressWrapper(final ISemProgressMonitor pBaseMonitor, final Logger pLogger) {
      mBaseMonitor = pBaseMonitor;
      mLogger = pLogger;
   }

   @Override
   public void beginJob(final String jobName, final int totalWork) {
      mBaseMonitor.beginJob(jobName, totalWork);
      mJobName = jobName;
      this.totalWork = totalWork;
      mLogger.info(jobName());
   }

   @Override
   public void done() {
      mBaseMonitor.done();
      mLogger.info(jobName() + " done");
   }

   @Override
   public boolean isCanceled() {
      return mBaseMonitor.isCanceled();
   }

   @Override
   public void setCanceled(final boolean pValue) {
      mBaseMonitor.setCanceled(pValue);
   }

   @Override
   public void setJobName(final String pJobName) {
      mBaseMonitor.setJobName(pJobName);
      // Logs only when the name actually changes, so repeating the same name adds no line;
      // Objects.equals handles a null old or new name.
      if (!Objects.equals(mJobName, pJobName)) {
         mJobName = pJobName;
         mLogger.info(mJobName);
      }
   }

   @Override
   public void task(final String pTaskName) {
      mBaseMonitor.task(pTaskName);
      if (mJobName != null) {
         mLogger.info("{}/{}", jobName(), pTaskName);
      }
   }

   private String jobName() {
      return mJobName == null ? "<nojobname>" : mJobName;
   }

   @Override
   public void worked(final int work) {
      mBaseMonitor.worked(work);
      if (mJobName != null) {
         // Logs the amount from this call, not a running sum, against the total from beginJob; for
         // example, "Import:5/100".
         mLogger.info("{}:{}/{}", jobName(), work, totalWork);
      }

   }

   @Override
   public Locale getLocale() {
      return mBaseMonitor.getLocale();
   }
}
