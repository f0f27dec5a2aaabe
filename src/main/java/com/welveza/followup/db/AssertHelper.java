/*
 * Reads a text asset completely into one String, through either the application singleton's assets
 * or a supplied Context's assets. Lines are joined with no separator, so line breaks are lost. A
 * read failure is printed and not thrown, and whatever was read before it is returned, possibly an
 * empty string.
 */
package com.welveza.followup.db;

import android.content.Context;

import com.welveza.followup.application.XSLApplicationLike;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssertHelper {

    public static String getStringFromAssert(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();

        InputStream inputStream = null;
        // Catches any Exception, so a failure while getting the application instance also yields
        // the partial or empty result.
        try {
            inputStream = XSLApplicationLike.getInstance().getAssets().open(fileName);

            String line;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // readLine strips line terminators, so an asset holding "a", a newline and "b" comes
            // back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the underlying stream happens on both success and failure; a close error is
            // only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    public static String getStringFromAssert(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();

        InputStream inputStream = null;
        try {
            // Catches only IOException here, unlike the no-Context variant.
            inputStream = context.getAssets().open(fileName);

            String line;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

}
