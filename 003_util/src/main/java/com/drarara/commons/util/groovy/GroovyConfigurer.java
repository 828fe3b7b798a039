package com.drarara.commons.util.groovy;

import com.drarara.commons.util.lang.SystemProperties;

import groovy.lang.GroovySystem;

public class GroovyConfigurer {


    /**
     * Changes the JVM-wide Groovy metaclass registry, not a single script or loader.
     */
    static void configureGroovyGlobalConfig() {

        // Defaults to true, so the lookup stays disabled unless the property is set to false.
        if( SystemProperties.booleanProp("xdm.groovy.disableCustomMetaClassLookup" ,true)) {
            // Disable custom meta class lookup
            GroovySystem.getMetaClassRegistry().getMetaClassCreationHandler().setDisableCustomMetaClassLookup(true);
        }

        // Templates are compiled by the engine's own class loader, with its compiler configuration
        // (and so its sandbox), rather than by a new loader with the default configuration.
        // Groovy reads this property once, when GStringTemplateEngine is loaded, so every class of
        // this package that loads the engine runs this method in its static block first.
        System.setProperty("groovy.GStringTemplateEngine.reuseClassLoader", "true");

    }

}
