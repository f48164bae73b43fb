/*
 * Static checks for email, guest count and phone input; empty or null input fails every check.
 */
package com.fenviza.inrestoc.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringTools {

   public static boolean isValidEmail(String customer_mail) {
      if (TextUtils.isEmpty(customer_mail) )
         return false;
      return Patterns.EMAIL_ADDRESS.matcher(customer_mail).matches();
   }

   /**
    * Only a whole number greater than zero passes.
    */
   public static boolean isValidGuestCount(String number) {
      if (TextUtils.isEmpty(number)) {
         return false;
      }
      // Leading zeros are allowed: "007" passes, while "0" and "-3" fail.
      return number.matches("0*[1-9][0-9]*");
   }



   public static boolean isValidPhoneNo(String phoneNumber) {
      // Exactly 10 characters are required before the phone pattern is tried.
      if(TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 10)
         return false;
      return Patterns.PHONE.matcher(phoneNumber).matches();
   }

}
