/*
 * Makes sure an app database file exists by copying a bundled asset of the same name into
 * SchemaHelper.DBPATH when the file is missing. The no-argument constructor handles theme.so. It
 * also re-copies theme.so when its stored App_Version is not 9 or cannot be read. Across that copy
 * it carries the signed-in user: the user is parked in Constants, the asset is copied, a new
 * SchemaHelper inserts the user, and only then is the parked copy cleared. Both copy methods
 * report success as a boolean instead of throwing.
 */
package com.cymetra.haj.android.database;

import android.content.Context;
import android.util.Log;

import com.cymetra.haj.android.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class util {

        /**
         * Copies the named asset only when context.getDatabasePath reports no such file; an
         * existing file is left as it is, whatever its contents.
         */
        public util(Context context, String databaseName){

            File check = context.getDatabasePath(databaseName);
            boolean exist= check.exists();
            if (!exist){
                copyDatabase(context,databaseName);
            }
        }

    /**
     * Runs on every construction, so a user left parked in Constants by an earlier failed copy is
     * handled here before any version check.
     */
    public util(Context context){

        File check = context.getDatabasePath("theme.so");

        boolean exist= check.exists();
        if (!exist){
            copyDatabase(context);
        }else {
            // Re-copy the database when its version differs, keeping the signed user
            try {
                // A parked user takes priority: the asset is copied again and that user is
                // inserted into the fresh file, without reading the version.
                if(Constants.getSignedUser(context)!=null){
                    if(copyDatabase(context)){
                        new SchemaHelper(context).insertSignedUser(Constants.getSignedUser(context));
                        Constants.clearSignedUser(context);
                    }
                }else {
                    try{
                        SchemaHelper schemaHelper=new SchemaHelper(context);
                        int db_version=schemaHelper.getVariable().App_Version;
                        // Example: a stored App_Version of 8 or 10 triggers the swap, while 9
                        // leaves the file untouched.
                        if(db_version!= 9){
                            // Save the current user before the database is replaced
                            Constants.saveSignedUser(context,schemaHelper.getCurrentUser());
                            // If the copy returns false, the user stays parked and is not cleared,
                            // so the next construction takes the parked-user branch above.
                            if(copyDatabase(context)){
                                new SchemaHelper(context).insertSignedUser(Constants.getSignedUser(context));
                                Constants.clearSignedUser(context);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // Any exception from reading the version or swapping lands here; the file
                        // is then replaced anyway, restoring a parked user when there is one.
                        if(Constants.getSignedUser(context)!=null){
                            if(copyDatabase(context)){
                                new SchemaHelper(context).insertSignedUser(Constants.getSignedUser(context));
                                Constants.clearSignedUser(context);
                            }
                        }else {
                            copyDatabase(context);
                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the asset into DBPATH plus the name, overwriting any file there, and returns false
     * instead of throwing on IOException, for example when the asset is missing.
     */
    private boolean copyDatabase(Context context, String databaseName) {
        try {
            InputStream inputStream = context.getAssets().open(databaseName);
            // DBPATH is used as a plain string prefix, so it must end with a separator and name
            // the directory that getDatabasePath checks; otherwise the existence test never sees
            // this copy.
            String outFileName = SchemaHelper.DBPATH + databaseName;

            File f = new File(SchemaHelper.DBPATH);
            // mkdir creates only the last path level, so the parent of DBPATH must already exist.
            if (!f.isDirectory()) {
                f.mkdir();
            }

            try{
                File file = context.getCacheDir();
                if(!file.isDirectory()){
                    file.mkdir();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            OutputStream outputStream = new FileOutputStream(outFileName);
            byte[] b = new byte[1024];

            int length;
            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            while ((length = inputStream.read(b)) > 0) {
                outputStream.write(b, 0, length);
            }

            outputStream.flush();
            outputStream.close();
            Log.i("MainActivity", "Database Copied !");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Same copy as above, fixed to the theme.so asset and file name, which is what the no-argument
     * constructor checks.
     */
    private boolean copyDatabase(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("theme.so");
            String outFileName = SchemaHelper.DBPATH + "theme.so";

            File f = new File(SchemaHelper.DBPATH);
            if (!f.isDirectory()) {
                f.mkdir();
            }

            try {
                File file = context.getCacheDir();
                if (!file.isDirectory()) {
                    file.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            OutputStream outputStream = new FileOutputStream(outFileName);
            byte[] b = new byte[1024];

            int length;
            while ((length = inputStream.read(b)) > 0) {
                outputStream.write(b, 0, length);
            }

            outputStream.flush();
            outputStream.close();
            Log.i("MainActivity", "Database Copied !");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
