/*
 * Backs up the app database file and reads the last connected device name. copyDatabase shows a
 * progress message and then, on a background thread, checks storage permission, creates an
 * APP_FOLDER/Backup folder under the app's external Documents files directory, and copies
 * sumoapp.db there with a file channel transfer. It ends with a completed or permission-denied
 * alert. getLastConnectedDevice falls back to a resource string when no stored name exists.
 */
package com.gartenix.liberty.online.Shared;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Utility;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DBManager {

    /**
     * Copies the app database into a Backup folder in the public Documents directory.
     */
    public static void copyDatabase(final Activity activity)
    {
        try
        {
            // Runs directly on the worker thread at the end of a successful pass, dismissing the
            // progress message before showing the completed alert; its own failures are only
            // printed.
            final Runnable completionRunnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, activity.getString(R.string.completed));
                    }
                    catch (Exception lexp_Exception)
                    {
                        lexp_Exception.printStackTrace();
                    }
                }
            };

            // Everything below runs on a new thread, so copyDatabase returns at once; the outer
            // catch only sees failures in creating or starting the thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Shared.showProgressMessage(activity, activity.getString(R.string.processIng));
                        Thread.sleep(1000);
                        // Without the permission, the denied alert is shown and the completed
                        // alert is not shown.
                        if(Common.hasPermissions(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            // The target is the app-specific external files directory for
                            // Documents; mkdirs creates any missing parents, and its result is
                            // ignored.
                            File sd = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

                            File folder = new File(sd,Constants.APP_FOLDER);
                            folder.mkdirs();

                            File backupDB = new File(folder, "Backup");
                            // Creation is logged, and the exists check after it decides whether
                            // copying happens; if the folder could not be made, nothing is copied,
                            // yet completion is still reported.
                            if (!backupDB.exists()) {
                                boolean result = backupDB.mkdir();
                                Log.v("", String.format("Directory created : %s", result));
                            }

                            if (backupDB.exists()) {
                                File currentDB = new File(activity.getDatabasePath("sumoapp.db").getPath());
                                // A missing database file is skipped without notice, and the
                                // completed alert still appears.
                                if (currentDB.exists()) {
                                    FileChannel src = new FileInputStream(currentDB).getChannel();
                                    FileChannel dst;
                                    try {
                                        // If the destination cannot be opened, the already open
                                        // source channel is closed before the error is rethrown to
                                        // the outer catch.
                                        dst = new FileOutputStream(backupDB.getPath() + "/sumoapp.db").getChannel();
                                    }
                                    catch(Exception lexp_Exception) {
                                        src.close();
                                        throw lexp_Exception;
                                    }
                                    try {
                                        // A failed transfer is printed and rethrown. The channels
                                        // are still closed and completion is not reported.
                                        dst.transferFrom(src, 0, src.size());
                                    }
                                    catch(Exception lexp_Exception) {
                                        lexp_Exception.printStackTrace();
                                        throw lexp_Exception;
                                    }
                                    finally {
                                        src.close();
                                        dst.close();
                                    }
                                }
                            }
                        }else{
                            Shared.dismissProgressMessage(activity);
                            Shared.showAlertDialog(activity,activity.getString(R.string.permissionDenied));
                            return;
                        }
                        // Reached only when permission was granted, because the denied branch
                        // returns first and any exception skips this call.
                        completionRunnable.run();
                    }
                    catch(Exception lexp_Exception) {
                        // Any failure dismisses the progress message and is logged through
                        // Utility.LogException, with no alert to the user.
                        Shared.dismissProgressMessage(activity);
                        lexp_Exception.printStackTrace();
                        Utility.LogException(activity, lexp_Exception);
                    }

                }
            });

            thread.start();
        }
        catch(Exception lexp_Exception) {
            lexp_Exception.printStackTrace();
            Utility.LogException(activity,lexp_Exception);
        }
    }

    /**
     * Starts from the toolbarConnectedDevice string and replaces it with the stored connected
     * device name when the pair-connect record exists and its name, passed through
     * Utility.nullToReplaceString, is not empty.
     */
    public static String getLastConnectedDevice(Context context)
    {
        String lastConnectedDeviceInfo = context.getString(R.string.toolbarConnectedDevice);
        IxriniaPairConnectInfoTable ixriniaPairConnectInfoTable = DBHelper.GetPairConnectInfoModel();
        if(ixriniaPairConnectInfoTable != null)
            if(!Utility.nullToReplaceString(ixriniaPairConnectInfoTable.getConnectedDeviceName()).isEmpty())
                lastConnectedDeviceInfo = ixriniaPairConnectInfoTable.getConnectedDeviceName();
        return lastConnectedDeviceInfo;
    }
}
