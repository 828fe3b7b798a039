package com.drarara.commons.util.lang;

/**
 * 
 * provides methods to cut a text and place an ellipsis symbol within the final string.
 * 
 * <p>example :</p>
 * <ol>
 * <li> {@link #ellipsisEnd(String, int)} with {@code text="abcdefgh"} and {@code maxLength=5} returns {@code "abcd…"}</li>
 * <li> {@link #ellipsisMiddle(String, int)} with {@code text="abcdefgh"} and {@code maxLength=5} returns {@code "ab…gh"}</li>
 * <li> {@link #ellipsisMiddle(String, int)} with {@code text="abcdefghijk"} and {@code maxLength=7} returns {@code "abc…ijk"}</li>
 * </ol>
 *
 */
public class EllipsisUtil {
	
    /** default ellipsis symbol {@value #ELLIPSIS_SYMBOL}*/
	public static final String ELLIPSIS_SYMBOL = "…";
	
	/**
	 * mode : where in the text we have to place the ellipsis symbol
	 */
	public enum EllipsisMode {
	    START,
	    MIDDLE,
	    END
	}
	
	/**
	 * disabled constructor
	 */
	private EllipsisUtil(){
	    // DEFAULT
	}
	
	/**
	 * Produces a cut text, add ellipsis within the text (non mandatory parameters)
	 * <ul>
	 * <li>if {@code pMaxLength >= pInitialText.length()} , <code>pInitialText</code> is returned. </li>
	 * <li>{@code ellipsisSymbol} is set to {@value #ELLIPSIS_SYMBOL} if null </li>
	 * <li>{@code ellipsisMode} is set to {@link EllipsisMode#END} if null</li>
	 * </ul>
	 * 
	 * <p>in particular, when cutting the maximum number of characters possible, the kept letter is: 
	 * <ul>
	 * <li>{@link EllipsisMode#START}: the last one</li>
	 * <li>{@link EllipsisMode#END}: the first one</li>
	 * <li>{@link EllipsisMode#MIDDLE}: the first one</li>
	 * </ul>
	 * @param pInitialText the text to cut
	 * @param pMaxLength the maximum length of the result
	 * @param ellipsisSymbol the ellipsis symbol
	 * @param ellipsisMode where to place the ellipsis symbol
	 * @return {@code pInitialText} if {@code pMaxLength >= pInitialText.length()}.
	 */
	public static String ellipsis(final String pInitialText, final int pMaxLength, String ellipsisSymbol, EllipsisMode ellipsisMode){


		// Null input gives null back, whatever the other arguments are.
		if(pInitialText==null){
			return null;
		}
		
		// Text that already fits is returned unchanged, before any defaults are applied.
		if(pInitialText.length() <=pMaxLength)
		{
			return pInitialText;
		}
		
		if(ellipsisSymbol==null){
			ellipsisSymbol=ELLIPSIS_SYMBOL;
		}

		if(ellipsisMode == null){
			ellipsisMode = EllipsisMode.END;
		}
		
		// Text no longer than the symbol is returned whole, even if it is longer than pMaxLength.
		if(pInitialText.length()<=ellipsisSymbol.length()){
		  // no ellipsis to make
			return pInitialText;
		}
		
		// number of character to remove : lengthInitial - maxLength + room for the ellipsis symbol
		final int nbCharToRemove  =  pInitialText.length()-pMaxLength +ellipsisSymbol.length(); 

		switch(ellipsisMode){
			case END:
				// ellips at the end
				if(nbCharToRemove>=pInitialText.length()){
				    return pInitialText.substring(0, 1) + ellipsisSymbol;
				}else{
					int endIndex = pInitialText.length()-nbCharToRemove;
					return pInitialText.substring(0, endIndex)+ellipsisSymbol;
				}
			case MIDDLE:
				final String finalString;
				if(nbCharToRemove>=pInitialText.length()){
				  // remove all chars: return only the first char as placeholder
				    finalString = pInitialText.substring(0, 1) + ellipsisSymbol;
				}else{
				    // cut the string in two parts.
    				int nbCharWithoutEllipsis = pInitialText.length() - nbCharToRemove;
    				// When the count is odd, the first part gets the extra character. Example: 5
    				// kept characters of "abcdefghij" give "abc…ij"; 6 kept characters of
    				// "abcdefghijk" give "abc…ijk".
    				int startChars = (nbCharWithoutEllipsis - (nbCharWithoutEllipsis/2));
					String firstPartEllipsed = pInitialText.substring(0, startChars);
    				int nbCharEndPart = nbCharWithoutEllipsis-startChars;
					String secondPartEllipsed = pInitialText.substring(pInitialText.length()-nbCharEndPart, pInitialText.length());
					finalString =  firstPartEllipsed + ellipsisSymbol + secondPartEllipsed;
				}
				return finalString;

			case START:
				if(nbCharToRemove>=pInitialText.length()){
				    return ellipsisSymbol + pInitialText.substring(pInitialText.length()-1); // keep the last char
				}else{
				    // Keeps the last length - nbCharToRemove characters. Example: "abcdefgh" with
				    // max 5 gives "…efgh".
				    return ellipsisSymbol+pInitialText.substring(nbCharToRemove);
				}

			default:
				// Only reachable if a new EllipsisMode constant is added without its own case.
				throw new RuntimeException("Unexpected EllipsisMode" + ellipsisSymbol);
		}
	}

	/**
	 * Produces a cut text, add ellipsis in the middle of the text when cutting it
	 * if {@code pMaxLength >= pInitialText.length()} , <code>pInitialText</code> is returned. 
	 * 
	 * @param pInitialText the text to cut
	 * @param maxLength the maximum length of the result
	 * @return the cut text
	 */
    public static String ellipsisMiddle(final String pInitialText, final int maxLength){
		return ellipsis(pInitialText, maxLength, null, EllipsisMode.MIDDLE);
	}
	
    /**
     * Produces a cut text, add ellipsis at the end of the text when cutting it
     * if {@code pMaxLength >= pInitialText.length()} , <code>pInitialText</code> is returned. 
     * 
     * @param pInitialText the text to cut
     * @param maxLength the maximum length of the result
     * @return the cut text
     */
	public static String ellipsisEnd(final String pInitialText, final int maxLength){
		return ellipsis(pInitialText, maxLength, null, EllipsisMode.END);
	}
}
