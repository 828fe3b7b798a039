package com.drarara.commons.util.time;

import java.util.Date;

/**
 * Interface to provide current date.
 */
public interface CurrentDateProvider {

    /**
     * Provide the current date time.
     */
    Date getCurrentDate();
}
