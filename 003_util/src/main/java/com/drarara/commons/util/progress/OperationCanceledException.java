/*
 * An unchecked exception, so methods can throw it without declaring it.
 */
package com.drarara.commons.util.progress;

public class OperationCanceledException
      extends RuntimeException {

   private static final long serialVersionUID = 1L;

}
