/*
 * Shows the stored log text and lets the user clear it. onCreate reads the log file named by
 * FileNames.STORE_LOG into savedLog once, and onCreateView puts that snapshot into the log view.
 * The clear button calls clearLogFile, which asks for confirmation and, on Yes, clears the file,
 * reads it back and shows the result under a progress dialog.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.FileOperation;

public class LoggingFragment extends Fragment {
    /**
     * Member variables - apis
     */
    TextView logTextView;
    /**
     * Supplies the STORE_LOG name used for every read and clear here.
     */
    FileNames fileNames = new FileNames();
    FileOperation fileOperation;
    AlertDialog.Builder alertDialogBuilder;

    public LoggingFragment() {
        // Required empty public constructor
    }

    public static LoggingFragment newInstance() {
        return new LoggingFragment();
    }

    /**
     * Member variables - fields
     */
    public ProgressDialog mProgressDlg;
    /**
     * Snapshot of the log file, updated only in onCreate and after a clear, so lines logged later
     * appear only once the fragment is created again.
     */
    public String savedLog ="";

    /**
     * Reads the stored log
     * @param savedInstanceState saved state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the activity, so the file is read in onCreate, after the fragment is attached.
        fileOperation=new FileOperation(getActivity());
        savedLog=fileOperation.readStringData(fileNames.STORE_LOG);
    }

    /**
     * Method for application layout view inflating
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_logging, container, false);
        logTextView=(TextView)v.findViewById(R.id.log_TextView);
        Button clearLogTextButton=(Button)v.findViewById(R.id.clearLog);
        clearLogTextButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
        // A failure here leaves the view empty instead of stopping the inflate.
        try {
            logTextView.setText(savedLog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        /**
         * ONCLICK LISTENERS FOR BUTTONS
         */
        clearLogTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity as the context for both the dialogs and the file access.
                clearLogFile(getActivity());
            }
        });
        return v;
    }

    /**
     * Interface for parent class connectivity.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Forwards to the host only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback interface for interaction with the host.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Asks for confirmation, then clears the stored log file.
     * @param context context for the dialogs and file access
     */
    public void clearLogFile(final Context context) {
        try {

            // A new builder is made on each call and kept in a field; Yes clears the file and No
            // leaves it.
            alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(context.getString(R.string.clearPendingList));
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                    try {

                        // Shown and dismissed within the same click handler, around the file work.
                        mProgressDlg= new ProgressDialog(context);
                        mProgressDlg.setMessage("To be clear....");
                        mProgressDlg.setCancelable(false);
                        mProgressDlg.show();

                        // A fresh FileOperation bound to the passed context replaces the one made
                        // in onCreate.
                        fileOperation=new FileOperation(context);
                        fileOperation.clearFile(fileNames.STORE_LOG);
                        // Reading back after the clear shows what the file now holds, rather than
                        // assuming it is empty.
                        savedLog=fileOperation.readStringData(fileNames.STORE_LOG);
                        // The handler can run when no view has been inflated, so the text view may
                        // be null.
                        if(logTextView!=null) {
                            logTextView.setText(savedLog);
                        }

                        mProgressDlg.dismiss();


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Dismisses the dialog when the clear or read fails, since it cannot be
                        // cancelled by the user.
                        mProgressDlg.dismiss();

                    }
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No only closes the dialog; the file is left as it was.
                    dialog.cancel();

                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();

        }


    }
}
