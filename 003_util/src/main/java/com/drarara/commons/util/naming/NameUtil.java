package com.drarara.commons.util.naming;

import com.google.common.base.Preconditions;
import com.drarara.commons.util.lang.Assert;
import com.drarara.commons.util.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * A set of utility methods to handle logical names.
 * 
 */
public class NameUtil
{
    /**
     * Logical names start with an ASCII letter, followed by ASCII letters, digits or underscores.
     * The pattern itself sets no length limit.
     */
    public final static String LOGICAL_NAME_PATTERN = "[a-zA-Z][a-zA-Z_0-9]*";
    /**
     * This is the default total length for names built by convertAnyNameToDBName, including any
     * numeric suffix.
     */
    public final static int MAX_DBOBJECT_NAME_LENGTH = 30;
    public final static int MAX_LOGICAL_NAME_LENGTH = 128;

    public static boolean isValidName(String pName) {
        if (pName == null) return false;
        return Pattern.matches(LOGICAL_NAME_PATTERN, pName);
    }
    
    public static boolean isValidPhysicalObjectName(String pName) {
        if (pName == null) return false;
        return Pattern.matches("[A-Z][A-Z_0-9]*", pName);
    }
        
    /**
     * Like physical object names, DB object names need uppercase ASCII and a leading letter, but
     * they may also contain '$'.
     */
    public static boolean isValidDBObjectName(String pName) {
        if (pName == null) return false;
        return Pattern.matches("[A-Z][A-Z_$0-9]*", pName);
    }
    
    /**
     * Convert a DB Name to a logical name
     */
    public static String convertDBNameToName(String pDBName) 
    {
        if (!isValidDBObjectName(pDBName)) return null;
        
        StringBuilder res = new StringBuilder();

        // Starting from a non-letter makes the first letter uppercase.
        char previousChar = '_';
        for (int i=0; i<pDBName.length(); i++) {
            char c = pDBName.charAt(i);
            if (isDBLetter(c)) {
                // A letter is capitalized after '_', '$' or a digit, so "CUSTOMER_ID" gives
                // "CustomerId" and "ADDR2LINE" gives "Addr2Line".
                boolean shouldUppercase = !isDBLetter(previousChar); 
                if (shouldUppercase) {
                    res.append(Character.toUpperCase(c));
                } else {
                    res.append(Character.toLowerCase(c));
                }
            } else if (c >= '0' && c <= '9') { 
                res.append(c);
            }
            // Note : other chars (e.g '_', '$', others) are ignored  
            
            previousChar = c;
        }
        
        return res.toString();
    }


    private static boolean isDBLetter(char pChar) {
        if ((pChar >= 'a' && pChar <= 'z') || (pChar >= 'A' && pChar <= 'Z')) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Convert a valid name to a valid DB identifier
     * @param pName The valid name to convert
     * @return The equivalent DB Object Name 
     */
    public static String convertValidNameToDBName(String pName) 
    {
        // Null or invalid input returns null.
        if (!isValidName(pName)) return null;
        
        // The conversion rules are :
        // * All characters are uppercased 
        // * The CamelCase is converted to underscore.
        //   When several uppercases are followed by a lowercase, the underscore is placed
        //   before the last uppercase.
        
        StringBuilder res = new StringBuilder();
        
        // Delimiters come back as tokens, so each '_' is copied through: "customerID_HTTPServer"
        // gives "CUSTOMER_ID_HTTP_SERVER".
        StringTokenizer tokenizer= new StringTokenizer(pName, "_", true);
        
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            String word;
            // readNameWord never returns an empty word from a position inside the token, so i
            // always advances and the loop ends.
            for(int i=0; i<token.length(); i+=word.length()) {
                if(i!=0) {
                    res.append("_");
                }
                word = readNameWord(token, i);
                res.append(word.toUpperCase());
            }
        }

        return res.toString();
        
    }

    /**
     * Convert a valid name to a human readable label. 
     * @param pName The valid name to convert
     * @return The generated label (see pName) 
     */
    public static String convertValidNameToLabel(String pName) 
    {
        if (!isValidName(pName)) return null;
        
        // The conversion rules are :
        // * The underscores are converted as spaces
        // * The CamelCase is converted to space.
        //   When several uppercases are followed by a lowercase, the space is placed
        //   before the last uppercase.
        
        StringBuilder res = new StringBuilder();
        
        // Without returned delimiters, underscores are dropped and a run of them acts as one
        // break: "first__nameID" gives "first name ID".
        StringTokenizer tokenizer= new StringTokenizer(pName, "_");
        
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            String word;
            for(int i=0; i<token.length(); i+=word.length()) {
                if(i!=0) {
                    res.append(" ");
                }
                word = readNameWord(token, i);
                res.append(word);
            }
            

            if (tokenizer.hasMoreTokens()) {
                res.append(" ");
            }
        }
        
        return res.toString();
        
    }
    
    /**
     * Reads one camel-case word starting at pStartPosition. A word ends before an uppercase letter
     * that follows a lowercase one. In an uppercase run followed by a lowercase letter, it ends
     * before the run's last capital, so "HTTPServer" reads as "HTTP" then "Server". Digits and
     * other characters stay in the current word.
     */
    private static String readNameWord(String pName, int pStartPosition) {
        StringBuilder wordBuilder = new StringBuilder();
        int lowerCaseCount = 0;
        int upperCaseCount = 0;
        int i = pStartPosition;
        for(i = pStartPosition; i<pName.length(); i++) {
            char currentChar = pName.charAt(i);
            if(Character.isLowerCase(currentChar)) {
                // Two or more capitals before this lowercase letter mean the last capital starts
                // the next word. A single capital, as in "Ab", is the initial of this word.
                if(upperCaseCount > 1) {
                    // take off the last upper case
                    wordBuilder.setLength(wordBuilder.length()-1);
                    return wordBuilder.toString();
                }
                wordBuilder.append(currentChar);
                lowerCaseCount++;
            } else if (Character.isUpperCase(currentChar)) {
                if(lowerCaseCount > 0) {
                    return wordBuilder.toString();
                }
                wordBuilder.append(currentChar);
                upperCaseCount++;
            } else {
                wordBuilder.append(currentChar);
            }
        }
        return wordBuilder.toString();
    }
    /**
     * Builds the label from the input name, truncated to MAX_LOGICAL_NAME_LENGTH.
     * 
     * @param pName the name to convert.
     * 
     * @return The generated label.
     */
    public static String getLabelFromName(String pName ) {
        // Convert to the label
        String calculatedLabel = convertValidNameToLabel(pName);

        // Truncate 
        if (calculatedLabel != null && calculatedLabel.length() > MAX_LOGICAL_NAME_LENGTH) {
            // The cut may fall on a word break and leave a trailing space.
            calculatedLabel = calculatedLabel.substring(0, MAX_LOGICAL_NAME_LENGTH);
        }
        return calculatedLabel;
    }

     /**
     * Convert any Name to the best equivalent unused DB name (heuristic).
     * @param dbType The database type used to check reserved names, may be null
     * @param pName The valid name to convert
     * @param pAlreadyUsedDBNames Names that shall not be used in the result
     * @return The equivalent DB Object Name
     */
    public static String convertAnyNameToDBName(String dbType, String pName, Set<String> pAlreadyUsedDBNames)
    {
        return convertAnyNameToDBName(dbType, pName, pAlreadyUsedDBNames, MAX_DBOBJECT_NAME_LENGTH);
    }

     /**
     * Convert any Name to the best equivalent unused DB name (heuristic).
     * @param dbType The database type used to check reserved names, may be null
     * @param pName The valid name to convert
     * @return The equivalent DB Object Name
     */
    public static String convertAnyNameToDBName(String dbType, String pName)
    {
        return convertAnyNameToDBName(dbType, pName, Collections.<String>emptySet(), MAX_DBOBJECT_NAME_LENGTH);
    }

     /**
     * Convert any Name to a DB name (heuristic).
     * @param pName The valid name to convert
     * @return The equivalent DB Object Name
     */
    public static String convertAnyNameToDBName(String pName)
    {
        return convertAnyNameToDBName(null, pName, Collections.<String>emptySet(), MAX_DBOBJECT_NAME_LENGTH);
    }

     /**
     * Convert a Name to a DB name (heuristic).
     * @param type The database type used to check reserved names, may be null
     * @param pName The valid name to convert
     * @param pAlreadyUsedDBNames Names that shall not be used in the result
     * @param maxLength Maximum length allowed
     * @return The equivalent DB Object Name
     */
    public static String convertAnyNameToDBName(String type, String pName, Set<String> pAlreadyUsedDBNames, int maxLength)
    {
        // The conversion rules are :
        // * All characters are upper-cased 
        // * The delimiters ('.', '/', '\', space and '_') separates db name parts
        // * A single uppercase word with a previous lowercase word split two db name parts
        
        List<String> tokens = new ArrayList<String>();

        // First we parse the name into upper-cased tokens.
        StringBuilder currentToken = new StringBuilder();
        char previousChar = 'a'; // default value : anything lowercase 
        // A null pName throws NullPointerException here.
        for(int i=0; i<pName.length(); i++) {
            
            char c = pName.charAt(i);
            
            if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') {  // Explicit ASCII ranges exclude other Unicode letters
                // The current character is an alphabetic character

                // A new token is started when
                // * the current char is an uppercase character AND 
                //   the current token is not empty AND
                //   the previous char is number or lowercase character
                if (Character.isUpperCase(c) &&
                    (Character.isLowerCase(previousChar) || Character.isDigit(previousChar)) &&
                    currentToken.length() > 0) {

                    // Splits on a lowercase-to-uppercase or digit-to-uppercase change:
                    // "orderLine2Id" yields ORDER, LINE2 and ID.
                    tokens.add(currentToken.toString());
                    currentToken.setLength(0);
                    
                }

                // Always add an uppercase letter.
                currentToken.append(Character.toUpperCase(c));
                previousChar = c;
                
            } else if ('0' <= c && c <= '9' || c == '$') {
                 // Add the current char only if something has already been read.
                 // This avoid number at the first position of the db object name.
                if (currentToken.length() != 0 || tokens.size() != 0) {
                    // Leading digits and '$' are dropped so the name starts with a letter. After
                    // the first token they may start a token, so "ab_12" yields AB and 12.
                    currentToken.append(c);
                }

                previousChar = c;
            } else {
                // This is another separator
                // Forces the use of an uppercase word
                previousChar = 'a';
                
            }
            
            // A new token is started when
            // * the current char is a word separator.
            //   (space or '.', '/', '\', '_')
            if(( c == '_' || c == '.' || c == '/' || c=='\\' || Character.isWhitespace(c) )  && currentToken.length() > 0) {
                // Only these separators close a token. Other dropped characters such as '-' just
                // reset previousChar, so "ab-Cd" still splits into AB and CD, while "ab-cd" stays
                // ABCD.
                tokens.add(currentToken.toString());
                currentToken.setLength(0);
            }
        }

        // Add the last token
        if (currentToken.length() > 0)  {
            tokens.add(currentToken.toString());
            currentToken.setLength(0);
        }

        // A name with no usable letter, such as "" or "123", falls back to the single token N.
        if (tokens.isEmpty()) {
            tokens.add("N");
        }
               
        int iter = 0;
        StringBuilder dbNameBldr = new StringBuilder();
        // Retries with suffixes 1, 2, 3... until the name is neither in pAlreadyUsedDBNames
        // (exact, case-sensitive match) nor reserved for type. The only other exit is the
        // exception buildDBName throws once the suffix leaves no room.
        do {
            buildDBName(dbNameBldr, tokens, iter, maxLength);
            String dbName = dbNameBldr.toString();

            // The DB Name is not already used and not reserved or DB UNKNOWN
            if (!pAlreadyUsedDBNames.contains(dbName) && 
               (type == null || !ReservedNames.isReservedDBName(type, dbName))) {

                return dbName;
            }
            iter++;
        } while (true);

    }

    
    
    /**
     * Rebuilds pDbName so the result, suffix included, is at most pMaxLength characters. pTokens
     * must not be empty.
     */
    private static void buildDBName(StringBuilder pDbName, List<String> pTokens, int pIter, int pMaxLength) {
        
        pDbName.setLength(0);
        
        String iterSuffix = "";
        if (pIter != 0) {
            iterSuffix = String.valueOf(pIter);
        }
        
        
        int charsFromTokens = pMaxLength - iterSuffix.length(); 

        if (charsFromTokens <= 0) {
            throw new RuntimeException("Impossible to build an available DB Name: " + pTokens);
        }
        
        // Do we take into account some separators in the database name ? 
        // => true only if each token can at least be represented using 3 characters
        boolean separateTokens = charsFromTokens / pTokens.size() >= 3; 
        
        if (separateTokens) {
            // We shall count some separators between each token
            charsFromTokens -= (pTokens.size() - 1);
        }
        
        // Equal reparition of the required characters for each token    
        int nbCharPerToken = charsFromTokens / pTokens.size();
        // Remaining characters go to the first tokens
        int remainingChar = charsFromTokens % pTokens.size();
        
        
        for (int i=0; i<pTokens.size(); i++) {
            
            // Always add a separator if the token separator are taken into account
            if (separateTokens) {
                if (i > 0) {
                    pDbName.append("_");
                }
            }

            // Additional char to the token
            int charForCurrentToken = nbCharPerToken;
            if (i < remainingChar) {
                charForCurrentToken++;
            }
            
            String token = pTokens.get(i);
            // A short token keeps its full length, and its unused share is not passed on to later
            // tokens.
            if (charForCurrentToken < token.length()) {
                 pDbName.append(token.substring(0, charForCurrentToken));
            } else {
                pDbName.append(token);
            }
            
        }

        // The suffix follows the last token directly, as in CUSTOMER_ADDRESS_LINE1.
        pDbName.append(iterSuffix);

    }
    
    /**
     * Converts an arbitrary string to a valid drarara name.
     *
     * To be complete the drarara name shall be created from the returned
     * value.
     *
     * @param anyString the string to convert, may be null
     * @return a valid drarara name
     */

    public static String toValidName(String anyString) {
        return toValidName(anyString, Integer.MAX_VALUE);
    }
    
    /**
     * Converts an arbitrary string to a valid drarara name.
     *
     * To be complete the drarara name shall be created from the returned
     * value.
     *
     * @param anyString the string to convert, may be null
     * @param maxSize max returned string size
     * @return a valid drarara name
     */
    public static String toValidName(String anyString, int maxSize) {
        if (anyString == null) {
            anyString = "";
        }
        // Diacritics are removed before filtering. Letters still non-ASCII after that are dropped.
        anyString = StringUtils.removeDiacritics(anyString);

        StringBuilder validNameBuilder = new StringBuilder();
        boolean forceCamelCase = true;
        boolean wordStart = true;
        
        // maxSize limits how many characters are read, so the result is never longer than maxSize.
        int end = Math.min(anyString.length(), maxSize);
        for(int i = 0; i < end; i++) {
            char c = anyString.charAt(i);
            // Digits and '_' are kept only after a letter has been kept, so a non-empty result
            // starts with an ASCII letter. Input with no ASCII letter gives "".
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                    (validNameBuilder.length() > 0 && ((c >= '0' && c <= '9') || c == '_'))) {
                // forceCamelCase is never cleared, so every kept character is recased: "hello
                // world" gives "HelloWorld" and "my_var name" gives "My_varName".
                if(forceCamelCase) {
                    if(wordStart) {
                        c = Character.toUpperCase(c);
                    } else {
                        c = Character.toLowerCase(c);
                    }
                }
                validNameBuilder.append(c);
                wordStart = false;
            } else if(!Character.isLetter(c)) {
                wordStart = true;
            }
        }
        return validNameBuilder.toString();        
    }
    
    /**
     * An unused wishedName is returned as is, even if longer than maxLength. Otherwise a trailing
     * number acts as a counter: with "Name3" used, "Name4" is tried, and with "Name" used,
     * "Name2".
     */
    public static String createUnusedName(String wishedName, Set<String> usedName, int maxLength) {
        Preconditions.checkNotNull(wishedName);
        Preconditions.checkNotNull(usedName);
        Assert.assertArgumentStrictlyPositive(maxLength, "maxLength");
        if (!usedName.contains(wishedName)) {
            return wishedName;
        }
        String name = null;
        String baseWishedName = wishedName.replaceAll("\\d*$", "");
        int idx;
        if (baseWishedName.length() < wishedName.length()) {
            // A digit run too large for an int makes Integer.valueOf throw NumberFormatException.
            idx = Integer.valueOf(wishedName.substring(baseWishedName.length()));
        } else {
            idx = 0;
        }
        StringBuilder bldr = new StringBuilder();
        do {
            bldr.setLength(0);
            idx++;
            // if not (name1), we add the index for distinction sake.
            if (idx > 1) {
                bldr.append(idx);
            }
            // Throws once the number alone is longer than maxLength.
            if (bldr.length() > maxLength) {
                throw new RuntimeException("Cannot find an unused name");
            }
            // The base is cut to make room for the number: "Customer" with maxLength 8 becomes
            // "Custome2".
            if (baseWishedName.length() + bldr.length() > maxLength) {
                bldr.insert(0, baseWishedName.substring(0, maxLength - bldr.length()));
            }
            else {
                bldr.insert(0, baseWishedName);
            }
            name = bldr.toString();
        } while (usedName.contains(name));
        
        return name;
    }
}
