package com.drarara.commons.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to a list of values in insertion order, and tracks whether any key has ever
 * received a second value.
 */
public class MapList<KEY, VALUE> {
    
    private Map<KEY, List<VALUE>> mBackedMap;
    /**
     * Once false it never returns to true, since nothing is ever removed.
     */
    private boolean mAllSingleton = true;
    
    public MapList() {
        mBackedMap = new HashMap<>();
    }
    
    /**
     * Adds a value to the list mapped to the key
     * 
     * @return true if a value was already mapped to the key
     * @param pKey
     * @param pValue
     */
    public boolean put( KEY pKey, VALUE pValue ) {
        boolean previous = true;
        List<VALUE> list = mBackedMap.get( pKey );
        if ( list == null ) {
            previous = false;
            list = new ArrayList<VALUE>();
            mBackedMap.put( pKey, list );
        } else {
            // A second value for a key clears the flag: put(k, 1) then put(k, 2) makes
            // isAllSingleton false.
            mAllSingleton = false;
        }
        list.add( pValue );
        return previous;
    }
    
    public Set<KEY> keySet() {
        // Views of the backing map. Changes made through them are not reflected in the singleton
        // flag.
        return mBackedMap.keySet();
    }
    
    public List<VALUE> get( KEY pKey ) {
        return mBackedMap.get( pKey );
    }
    
    public Collection<List<VALUE>> values() {
        return mBackedMap.values();
    }
    
    public boolean isAllSingleton() {
        return mAllSingleton;
    }
    
}
