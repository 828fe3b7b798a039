package com.drarara.commons.util.osgi;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to initialize a ConfigAdmin PID programmatically. To use it, provide a concrete subclass that implements
 * {@link #fillProperties(Dictionary)}, then
 *
 * <ul>
 * <li>call {@link #init()} once configured
 * <li>set the <code>configurationAdmin</code> property to a ConfigurationAdmin instance
 * <li>set the <code>pid</code> property to the PID to be configured. If the PID doesn't exist, it will be created,
 * otherwise the existing properties will be updated with the {@link Dictionary} provided to
 * {@link #fillProperties(Dictionary)}
 * </ul>
 */
public abstract class AbstractConfigAdminInitializer {

   private ConfigurationAdmin configurationAdmin;

   private String pid;

   private final Logger logger = LoggerFactory.getLogger(this.getClass());

   /**
    * Sets the {@link ConfigurationAdmin}. Required.
    *
    * @param aConfigurationAdmin the {@link ConfigurationAdmin} instance to be used. Typically this is an OSGi service.
    */
   public void setConfigurationAdmin(final ConfigurationAdmin aConfigurationAdmin) {
      configurationAdmin = aConfigurationAdmin;
   }

   /**
    * Sets the pid of the configuration to be managed. Required.
    *
    * @param aPid the pid of the configuration to be managed.
    */
   public void setPid(final String aPid) {
      pid = aPid;
   }


   /**
    * Initializes the configuration identified by the {@link #setPid(String) PID} using
    * {@link #fillProperties(Dictionary)}
    */
   public void init() {
      try {
         // A null location leaves the configuration unbound, so the first bundle that registers a
         // service for this PID is bound to it; a PID without a configuration gets a new one.
         final Configuration configuration = configurationAdmin.getConfiguration(pid, null);
         Dictionary<String, Object> props = configuration.getProperties();
         // A newly created configuration has no properties yet. An existing one passes its current
         // values, and keys that fillProperties does not touch keep their previous values.
         if (props == null) {
            props = new Hashtable<String, Object>();
         }
         fillProperties(props);
         configuration.update(props);
      } catch (final Exception e) {
         // Every failure is only logged. init never throws, so callers cannot tell whether the PID
         // was configured.
         logger.warn("cannot configure {} ", pid, e);
      }
   }

   /**
    * Implementations should fill the dictionary with the desired properties for the pid to be managed.
    * If the pid exists, then this method is called with the existing configuration properties. So
    * if an attribute is missing from the initial dictionary, its previous value will be kept.
    */
   protected abstract void fillProperties(Dictionary<String, Object> properties);
}
