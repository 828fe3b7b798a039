/*
 * Turns a string into a repeatable type 3 UUID by hashing its UTF-8 bytes, so equal strings map to
 * equal UUIDs.
 */
package com.drarara.commons.util.lang;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class UUIDUtil
{
   
   public static UUID nameUUIDFromString(String pString) {
      try
      {
         // Fixed UTF-8 keeps the UUID independent of the platform default charset.
         final byte[] bytes = pString.getBytes("UTF-8");
         return UUID.nameUUIDFromBytes(bytes);
      } catch (UnsupportedEncodingException e)
      {
         // should be supported
         throw new RuntimeException();
      }
   }
   
}
