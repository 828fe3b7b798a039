package com.drarara.commons.util.lang;

/**
 *
 * This classe is packing join conditions within a single object :
 * <ul>
 * <li>limit the number of produced elements to integrate in the final string</li>
 * <li>suffix to add if the limit is reached</li>
 * </ul>
 *
 * <p>
 * A join may be <b>limited</b>  <em>iff</em> {@link #getElementCountLimit()} is strictly positive.
 * When a join is unlimited, all the elements are integrated, whatever is their count.
 *
 */
public class JoinConfig {
    
    /** value that represents an unlimited join */
	private static final int NO_LIMIT_VALUE = 0;
	
	/**
	 * default config : unlimited join with no suffix.
	 */
	public static final JoinConfig NO_LIMIT = new JoinConfig(NO_LIMIT_VALUE, null);
	
	private final int mElementCountLimit;
	private final String mSuffixWhenLimited;
	
	/**
	 * No checks are made: any value of 0 or less means unlimited, and the suffix may be null.
	 */
	public JoinConfig(final int pElementCountLimit, final String pSuffixWhenLimited){
		mElementCountLimit=pElementCountLimit;
		mSuffixWhenLimited = pSuffixWhenLimited;
	}

	/**
	 *
	 * @return true iff {@link #getElementCountLimit()} is strictly positive
	 */
	public boolean isLimited(){
		// Negative limits also count as unlimited, not only NO_LIMIT_VALUE.
		return (mElementCountLimit>NO_LIMIT_VALUE) ? true : false;
	}
	
	/**
	 *
	 * @return an integer strictly positive to represents the count limit, or, {@link #NO_LIMIT_VALUE} if unlimited.
	 */
	public int getElementCountLimit(){
		return mElementCountLimit;
	}

    public String getSuffixWhenLimited() {
        return mSuffixWhenLimited;
    }


}
