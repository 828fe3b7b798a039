/*
 * Checks annotations in Groovy code as it compiles: for each compiled class, a visitor walks the
 * class and tests every annotation's class name against the SecuredResolver allow-list. The first
 * annotation whose name is not allowed stops compilation with a SecurityException.
 */
package com.drarara.commons.util.groovy;

import org.codehaus.groovy.ast.AnnotatedNode;
import org.codehaus.groovy.ast.AnnotationNode;
import org.codehaus.groovy.ast.ClassCodeVisitorSupport;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.classgen.GeneratorContext;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilePhase;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;

/**
 * Usage: rejects some declarations of annotations, allowing only a well-known list of allowed annotations.
 */
public class SecuredAnnotationCustomizer extends CompilationCustomizer {

    public SecuredAnnotationCustomizer() {
        // The check is attached to the CONVERSION compile phase.
        super(CompilePhase.CONVERSION);
    }

    @Override
    public void call(final SourceUnit source, final GeneratorContext context, final ClassNode classNode) throws CompilationFailedException {
        // A new visitor is made for each class because it keeps that class's source unit.
        new RejectAnnotationVisitor( source ).visitClass(classNode);
    }

    private static class RejectAnnotationVisitor extends ClassCodeVisitorSupport {

        private final SourceUnit source;

        public RejectAnnotationVisitor(final SourceUnit source) {
            this.source = source;
        }

        @Override
        protected SourceUnit getSourceUnit() {
            // The visitor support class uses this source unit when it reports problems.
            return source;
        }

        @Override
        public void visitAnnotations( final AnnotatedNode node ) {
            for ( final AnnotationNode an : node.getAnnotations() ) {
                if ( !SecuredResolver.getInstance( null ).isAnnotationAllowed( an.getClassNode().getName() ) ) {
                    // Throwing stops the loop, so only the first disallowed annotation is named in
                    // the message.
                    throw new SecurityException( "Annotation " + an.getClassNode().getName() + " cannot be used in the sandbox." );
                }
            }
        }
    }
}
