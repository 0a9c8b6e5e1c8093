/*
 * Reads a whole text source into one String and checks or trims the ".ovpn" suffix of a file name.
 * readObject turns a path, File, content Uri or InputStream into a stream. It reads that stream in
 * 4096-char chunks using the platform default charset and then closes it.
 */
package renz.javacodez.vpn.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtil {

    public static String readObject(Context context, Object data) throws Exception {
        InputStream iStream = null;
        if (data instanceof String){
            iStream = new FileInputStream(new File((String) data));
        }else if (data instanceof File){
            iStream = new FileInputStream((File) data);
        }else if (data instanceof Uri){
            iStream = context.getContentResolver().openInputStream((Uri) data);
        }else if (data instanceof InputStream){
            iStream = (InputStream) data;
        }
        // If data is none of the four types, iStream stays null and the InputStreamReader below
        // throws NullPointerException.
        StringBuilder text = new StringBuilder();
        Reader reader = new BufferedReader(new InputStreamReader(iStream));
        char[] buf = new char[4096];
        int n;
        try {
            // read returns -1 at end of input, which ends the loop.
            while ((n = reader.read(buf)) > 0)
            {
                text.append(buf, 0, n);
            }
        } finally {
            // Closing the reader also closes the underlying stream, including one passed in by the
            // caller.
            reader.close();
        }
        return text.toString();
    }
    
    public static boolean isValid(String s){
        // Matches only all-lower or all-upper case, so "a.Ovpn" is rejected.
        return s.endsWith(".ovpn") || s.endsWith(".OVPN");
    }
    public static String stripName(String s){
        // Drops the last five characters, the length of ".ovpn": "home.ovpn" becomes "home". Names
        // shorter than five characters throw StringIndexOutOfBoundsException.
        return s.substring(0,s.length() - 5);
    }
}
