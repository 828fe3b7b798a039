package com.drarara.commons.util.groovy;

/**
 * An {@link InterpreterException} is thrown every time that a serious error
 * occurs during code interpretation.
 */
public class InterpreterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Create the exception
     * @param t
     *         The intern cause.
     */
    public InterpreterException( Throwable t ) {
        super( "Code Interpreter: Error during Code Interpretation.\n", t );
    }
}
