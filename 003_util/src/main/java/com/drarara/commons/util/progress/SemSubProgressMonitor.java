package com.drarara.commons.util.progress;

import java.util.Locale;

/**
 * A progress monitor that forwards to another progress monitor. The job will take
 * pTotalAmountOfWorkToReportToParent units of work in the parent progress monitor, which is notified proportionally to
 * the work done. The task forwarded to the parent is the job name followed by the task separator and the current task
 * name; worked is not forwarded as is, but computed proportionally and only reported on increment. When beginJob,
 * setJobName or task is called, a task call to the parent is performed.
 */
public class SemSubProgressMonitor
      implements ISemProgressMonitor {

   /**
    * Inherited from the parent by the constructor when the parent is also a sub monitor, so nested
    * task paths share one separator.
    */
   private String mTaskSeparator = "/";

   /**
    * -1 means no work is ever passed to the parent's worked. mReportedToParent only grows and
    * records what has already been sent.
    */
   private int mTotalAmountOfWorkToReportToParent;
   private int mReportedToParent;
   private int mLocalTotalWork;
   private int mLocalReported;

   private ISemProgressMonitor mParent;

   private String mJobName;

   private String mTaskName;

   /**
    * @param pParent
    *           parent progress monitor
    * @param pTotalAmountOfWorkToReportToParent
    *           the total amount of work to report to the parent.
    */
   public SemSubProgressMonitor(final ISemProgressMonitor pParent, final int pTotalAmountOfWorkToReportToParent) {
      mParent = pParent;
      if (pParent instanceof SemSubProgressMonitor) {
         mTaskSeparator = ((SemSubProgressMonitor) pParent).getTaskSeparator();
      }
      mTotalAmountOfWorkToReportToParent = pTotalAmountOfWorkToReportToParent;
      mReportedToParent = 0;
   }

   /**
    * Creates a sub monitor that reports no amount of work to the parent.
    * 
    * @param pSemMonitor
    *           parent progress monitor
    */
   public SemSubProgressMonitor(final ISemProgressMonitor pSemMonitor) {
      // With -1, worked sends nothing and done's difference is negative, so the parent only
      // receives task names.
      this(pSemMonitor, -1);
   }

   @Override
   public void beginJob(final String pJobName, final int pTotalWork) {
      mJobName = pJobName;
      mLocalTotalWork = pTotalWork;
      mParent.task(taskForParent());
   }

   /**
    * The parent sees "job" until a task is set, then "job" followed by the separator and the task,
    * for example "job/task".
    */
   private String taskForParent() {
      if (mTaskName == null) {
         return mJobName;
      }
      return mJobName + mTaskSeparator + mTaskName;
   }

   @Override
   public void done() {
      // With a known local total, done counts all local work as complete.
      if (mLocalTotalWork != -1) {
         mLocalReported = mLocalTotalWork;
      }
      // Sends the rest of the parent share. For example, with a share of 100 and 60 already sent,
      // the parent gets worked(40); a second done sends nothing.
      updateFromTheoretical(mTotalAmountOfWorkToReportToParent);
   }

   @Override
   public boolean isCanceled() {
      return mParent.isCanceled();
   }

   @Override
   public void setCanceled(final boolean pValue) {
      // Cancellation belongs to the parent. isCanceled reads the parent's flag, and setting it
      // here always throws.
      throw new RuntimeException("This should be called on the parent progress monitor");
   }

   @Override
   public void setJobName(final String pJobName) {
      mJobName = pJobName;
      mParent.task(taskForParent());
   }

   @Override
   public void task(final String pTaskName) {
      mTaskName = pTaskName;
      mParent.task(taskForParent());
   }

   @Override
   public void worked(final int pWork) {
      mLocalReported += pWork;
      if (mTotalAmountOfWorkToReportToParent != -1 && mLocalTotalWork != -1) {
         // Scaled in double so the product cannot overflow int, then truncated. For example, 3
         // local units of 7 with a share of 10 gives 4.28, so 4.
         final int theoreticalReportedToParent = (int) (1.0 * mLocalReported * mTotalAmountOfWorkToReportToParent / mLocalTotalWork);
         updateFromTheoretical(theoreticalReportedToParent);
      }
   }

   public void updateFromTheoretical(final int theoreticalReportedToParent) {
      // Only positive differences are sent, so the parent never receives negative work and
      // truncated fractions are caught up on later calls.
      final int diff = theoreticalReportedToParent - mReportedToParent;
      if (diff > 0) {
         mParent.worked(diff);
         mReportedToParent += diff;
      }
   }

   public String getTaskSeparator() {
      return mTaskSeparator;
   }

   public void setTaskSeparator(final String pSeparator) {
      mTaskSeparator = pSeparator;
   }

   @Override
   public Locale getLocale() {
      return mParent.getLocale();
   }
}
