/*
 * Keeps a single Integer score in a private app file using Java serialization and reads it back.
 * saveScores replaces any earlier score, and readScores returns null when the file is missing,
 * unreadable or its class can't be resolved. Both methods report outcomes on standard output
 * instead of throwing, so callers see failures only as a null result.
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
 * Class to handle Scores I/O
 */
public class IOScores {

    // Constant
    private static final String fileName = "jd6YBE74ncnujDdKjGEa";

    /**
     * Function to save scores locally
     * @param act
     *            The current activity
     * @param score
     *            The score to save
     */
    public static void saveScores(Activity act, Integer score) {
        try {
            // MODE_PRIVATE without the append flag truncates the file, so each save replaces the
            // previous score.
            FileOutputStream fileOut = act.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            try {
                // A null score is written as a null reference, and readScores then returns null,
                // just as it does for a missing file.
                objOut.writeObject(score);
                objOut.flush();
                System.out.println(score + " a ete serialise");
            } finally {
                try {
                    // The nested finally closes the file stream even if closing the object stream
                    // throws.
                    objOut.close();
                } finally {
                    fileOut.close();
                }
            }
        } catch (IOException e) {
            System.out.println("ERROR : Save score failed");
        }
    }

    public static Integer readScores(Activity act) {
        Integer obj = null;
        try {
            FileInputStream fileIn = act.openFileInput(fileName);
            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
            try {
                obj = (Integer) objectIn.readObject();
            } finally {
                try {
                    objectIn.close();
                } finally {
                    fileIn.close();
                }
            }

        } catch (IOException e) {
            // Also reached before the first save, so the first read gives null.
            System.out.println("ERROR : file not found");
        } catch (ClassNotFoundException e) {
            System.out.println("ERROR : class not found");
        }
        if (obj != null)
            System.out.println(obj + " a ete deserialise");
        return obj;
    }

}
