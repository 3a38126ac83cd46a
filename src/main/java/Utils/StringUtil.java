/*
 * String helpers: a null-or-empty test, and right-padding with '0' to twenty characters.
 */
package Utils;

public class StringUtil {
    public static boolean isEmpty(CharSequence str){
        return str == null || str.length() == 0;
    }

    public static String padWithZeros(String str){
        while(str.length() < 20){
            str += "0";
        }
        return str;
    }



}
