package com.drarara.commons.util.progress;

import java.util.Locale;

/**
 * Progress and cancellation contract. Amounts passed to worked are increments rather than running
 * totals, and -1 marks an unknown total.
 */
public interface ISemProgressMonitor {

   /**
    * Constant indicating an unknown amount of work.
    */
   public static final int UNKNOWN_AMOUNT_OF_WORK = -1;

   /**
    * Beginning of an operation.
    * 
    * @param pProgressEntityName
    *           the name of the operation
    * @param pAmountOfWorkToDo
    *           the total amount of work in your operation. If you don't know, just pass
    *           {@link #UNKNOWN_AMOUNT_OF_WORK}
    */
   void beginJob(String pProgressEntityName, int pAmountOfWorkToDo);

   /**
    * The end of the operation, once everything has been done.
    */
   void done();

   /**
    * Is this operation canceled?
    * 
    * @return <code>true</code> if the operation is to be canceled, else <code>false</code>.
    */
   boolean isCanceled();

   /**
    * Cancels the operation
    * 
    * @param pValue
    *           <code>true</code> to cancel the operation
    */
   void setCanceled(boolean pValue);

   /**
    * Change the name of the operation
    * 
    * @param pJobName
    *           the name of the operation
    */
   void setJobName(String pJobName);

   /**
    * Change the name of the current subtask
    * 
    * @param pProgressEntityName
    *           the name of the current subtask.
    */
   void task(String pProgressEntityName);

   /**
    * Reports that pAmountNewlyDone units of work have been processed on this operation.
    * That value will be added to the previous value.
    * 
    * @param pAmountNewlyDone
    *           the number of unit work newly done.
    */
   void worked(int pAmountNewlyDone);

   /**
    * The locale to use for messages. The wrapping monitors here return their wrapped or parent
    * monitor's locale.
    */
   Locale getLocale();
}
