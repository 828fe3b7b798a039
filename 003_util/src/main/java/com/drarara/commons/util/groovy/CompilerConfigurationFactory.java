package com.drarara.commons.util.groovy;

import com.drarara.commons.util.lang.SystemProperties;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.kohsuke.groovy.sandbox.SandboxTransformer;

public class CompilerConfigurationFactory {

    /**
     * base compiler config
     */
    public static CompilerConfiguration createBaseCompilerConfig() {
        // Each call returns a new configuration, so a caller can change it without affecting
        // others.
        CompilerConfiguration config =new CompilerConfiguration();

        // asmResolving is off unless enabled through a system property
        config.getOptimizationOptions().put("asmResolving", SystemProperties.booleanProp("xdm.groovy.enableAsmResolving" ,false) );
        // Sandbox: calls are checked by the registered interceptors, annotations by the customizer.
        config.addCompilationCustomizers(new SandboxTransformer(), new SecuredAnnotationCustomizer());
        return config;
    }

}
