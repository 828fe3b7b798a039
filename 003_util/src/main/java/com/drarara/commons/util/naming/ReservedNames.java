package com.drarara.commons.util.naming;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.drarara.commons.util.io.IOUtil;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Utility class checking if a name is compatible with the database system.
 * 
 */
public final class ReservedNames
{
    /**
     * The resource is looked up as type + "_reserved_db_names", relative to this class's package.
     */
    private static final String RESERVED_DB_NAMES_RES = "reserved_db_names";
    
    // A multimap keyed on a DBMS identifier.
    private static Multimap<String, String> reservedDBNames = Multimaps.synchronizedMultimap(HashMultimap.<String, String>create());
    
    /**
     * The lookup ignores case: stored names are uppercased, and so is pName.
     */
    public static boolean isReservedDBName(String type, String pName) {
        Collection<String> dbNames = getReservedDBNames(type);
        return dbNames.contains(pName.toUpperCase());
    }
    
    public static synchronized Collection<String> getReservedDBNames(String type) {
        // Loading is lazy, per type, under the same lock as the load, so no caller sees a partial
        // type. A missing or empty resource stores nothing for the type, so the load and its error
        // log repeat on every call.
        if (!reservedDBNames.containsKey(type)) {
            loadReservedNames(type, RESERVED_DB_NAMES_RES); 
        }
        
        return reservedDBNames.get(type);
    }
    
    private static synchronized void loadReservedNames(String type, String pReservedNameFileResourceName)  
    {
        String filename = type + "_" + pReservedNameFileResourceName;
        
        InputStream is = ReservedNames.class.getResourceAsStream(filename);
        if (is == null) {
            LoggerFactory.getLogger(ReservedNames.class).error("Error loading " + filename + ": Cannot find resource");
        } else {
            try {
                List<String> lines = null;
                try {
                    lines = IOUtil.readLines(is, "UTF-8");
                } catch(RuntimeException e) {
                    LoggerFactory.getLogger(ReservedNames.class).error("Error loading " + filename + ": Cannot find resource", e);
                    return;
                }
                for(String line : lines) {
                    String trimmed = line.trim();
                    if(trimmed.startsWith("#") || trimmed.length()==0) {
                        // Ignore blank or comment lines (starting with '#').
                        continue;
                    }
                    reservedDBNames.put(type, trimmed.toUpperCase());
                }
            } finally {
                IOUtil.closeQuietly(is);
            }
        }
    }
}
