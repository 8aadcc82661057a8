/*
 * Keeps one String in a private app file using Java serialization and reads it back. save
 * overwrites the file on every call. read returns null when the file is missing, unreadable or its
 * class can't be resolved, so callers must handle null. Both methods print progress and errors to
 * standard output instead of throwing.
 */
package com.norlaVex.norlavex;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Class to handle a saved name I/O
 */
public class IONames {

    // Constants
    private static final String fileName = "dnr7jeGE4zhj48h";

    public static void save(Activity act, String name) {
        try {
            // MODE_PRIVATE without the append flag truncates any earlier file, so only the latest
            // name is kept.
            FileOutputStream fileOut = act.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            try {
                objOut.writeObject(name);
                objOut.flush();
                System.out.println(name + " a ete serialise");
            } finally {
                // The nested finally closes the file stream even if closing the object stream
                // throws.
                try {
                    objOut.close();
                } finally {
                    fileOut.close();
                }
            }
        } catch (IOException e) {
            System.out.println("ERROR : Save score failed");
        }
    }

    public static String read(Activity act) {
        String obj = null;
        try {
            FileInputStream fileIn = act.openFileInput(fileName);
            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
            try {
                obj = (String) objectIn.readObject();
            } finally {
                try {
                    objectIn.close();
                } finally {
                    fileIn.close();
                }
            }
        } catch (IOException e) {
            // Also reached when nothing was ever saved, so a first read gives null.
            System.out.println("ERROR : file not found");
        } catch (ClassNotFoundException e) {
            System.out.println("ERROR : class not found");
        }
        if (obj != null)
            System.out.println(obj + " a ete deserialise");
        return obj;
    }

}
