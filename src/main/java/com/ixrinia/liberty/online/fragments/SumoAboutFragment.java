/*
 * Shows an about screen whose content depends on the signed-in user's type. Installers and
 * registered or secondary consumers get a list of their suppliers with call, email and FAQ
 * actions; anyone else gets the list hidden. onCreateView binds the views and the version label,
 * then setupUI picks a branch, which groups the user's entries by supplier short code and builds
 * the matching adapter. An FAQ request goes through viewFAQ, which either offers to reopen a PDF
 * already on disk or calls fetchFAQ. fetchFAQ asks AppController for the document and hands it to
 * a DownloadFAQTask, whose result reaches downloadFaqCallback, which opens the file in a PDF
 * viewer.
 */
package com.ixrinia.liberty.online.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.BuildConfig;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerAboutAdapter;
import com.ixrinia.liberty.online.adapter.installer.InstallerAboutAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.FaqDownloadResultDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.DownloadFAQTask;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class SumoAboutFragment extends Fragment {

    /**
     * Cleared in onDetach; onButtonPressed forwards to it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Supplier list bound in onCreateView, shown by the consumer and installer branches and hidden
     * by setupUIForGuest, so those methods need onCreateView to have run first.
     */
    private RecyclerView rvSupplier;
    /**
     * Container of the four policy links; hidden for consumers and installers and made visible by
     * setupUIForDisplayTerms.
     */
    private LinearLayoutCompat llMesVds;
    private TextView tvRefundPolicy, tvPrivacyPolicy, tvTermsAndConditions, tvDisclaimer;

    public SumoAboutFragment() {
        // Required empty public constructor
    }

    /**
     * Opens the dialer with the number filled in rather than calling directly, so the call
     * permission is not needed here; any failure to start it is only logged.
     */
    private void callHelpline(String mobileNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setType("plain/text");
            intent.setData(Uri.parse("tel:" + mobileNumber));
            startActivity(intent);

        } catch (Exception ex) {
            Timber.e(ex);
        }
    }


    /**
     * Works in two stages: AppController.DownloadFAQ delivers a FaqDTO to the callback, and only a
     * result with a response body and its request attached goes to a DownloadFAQTask, whose
     * outcome arrives in downloadFaqCallback. A result missing any of these is dropped with no
     * prompt; only an exception thrown by the DownloadFAQ call itself shows the download error.
     */
    private void fetchFAQ(FAQRequestVO faqRequestVO) {
        try {
            AppController.DownloadFAQ(getActivity(), faqRequestVO, new IAnonymousCallback<Void, FaqDTO>() {
                @Override
                public Void execute(FaqDTO result) {

                    if (result != null && result.responseBody != null && result.faqRequestVO != null) {
                        DownloadFAQTask task = new DownloadFAQTask(downloadFaqCallback);
                        task.execute(result);
                    }
                    return null;
                }
            });

        } catch (Exception exp) {
            Timber.e(exp);
            Shared.displayErrorPrompt(getActivity(), getString(R.string.pdf_download_error));
        }

    }

    public static SumoAboutFragment newInstance() {
        return new SumoAboutFragment();
    }

    /**
     * Receives the DownloadFAQTask outcome and opens the file on success. Held in a field so
     * fetchFAQ can give the same instance to every task it starts.
     */
    private final IAnonymousCallback<Void, FaqDownloadResultDTO> downloadFaqCallback = new IAnonymousCallback<Void, FaqDownloadResultDTO>() {
        @Override
        public Void execute(FaqDownloadResultDTO downloadFaqResult) {
            try {

                // isSuccess is checked for null before it is unboxed, so a result with no flag
                // shows the error instead of throwing. A null result, a null or false flag, or a
                // missing file all give the same download error.
                if (downloadFaqResult == null || downloadFaqResult.isSuccess == null || !downloadFaqResult.isSuccess || downloadFaqResult.downloadedFile == null) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
                    return null;
                }
                openExistingDownloadedFile(downloadFaqResult.downloadedFile);

            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
            }
            return null;
        }
    };

    /**
     * Shares the PDF with a viewer through a FileProvider content URI instead of a raw file path,
     * and adds read and write grant flags to the intent so the viewer can open it.
     */
    private void openExistingDownloadedFile(File downloadedFile) {
        try {
            Intent intentPdfViewer = new Intent(Intent.ACTION_VIEW);
            final int SDK_INT = Build.VERSION.SDK_INT;
            Uri fileUri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), "com.zalberel.nbpdcl.provider", downloadedFile);

            intentPdfViewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentPdfViewer.setDataAndType(fileUri, "application/pdf");

            // From API 30 (R) the viewer is started without the lookup below. On those versions
            // queryIntentActivities only returns apps visible to this package, so an empty list
            // would not prove that no viewer exists.
            if (SDK_INT >= Build.VERSION_CODES.R) {
                // Closes the progress message just before the viewer takes the screen.
                Shared.dismissProgressMessage(getContext());
                startActivity(intentPdfViewer);
            } else {
                PackageManager pm = Objects.requireNonNull(getContext()).getPackageManager();
                // Lists every activity that would handle the intent. Each one gets an explicit URI
                // grant, and an empty list shows the open error instead of starting anything.
                List<ResolveInfo> activities = pm.queryIntentActivities(intentPdfViewer, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe) {
                    for (ResolveInfo resolveInfo : activities) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getContext().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    Shared.dismissProgressMessage(getContext());
                    startActivity(intentPdfViewer);
                } else {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_open_error));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_open_error));
        }
    }

    private void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Builds one row per supplier from the logged-in user's consumer entries. With no user, no
     * entries, or no entry carrying a supplier short code, the list is hidden through
     * setupUIForGuest.
     */
    private void refreshConsumerRecyclerView() {
        AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();

        if (loggedInUser != null) {
            List<ConsumerAppDTO> consumerList = loggedInUser.consumerAppDTOList;

            if (consumerList == null || consumerList.size() <= 0) {
                setupUIForGuest();
                return;
            }
            List<ConsumerAppDTO> supplierList = new ArrayList<>();
            Map<String, ConsumerAppDTO> supplierMap = new HashMap<>();

            // Group consumers by supplier, collecting the distinct supply types of each
            for (ConsumerAppDTO consumerAppDTO : consumerList) {
                // Entries with a null or empty supplier short code are skipped entirely.
                if (!Shared.isNullOrEmpty(consumerAppDTO.supplierShortCode)) {
                    if (supplierMap.containsKey(consumerAppDTO.supplierShortCode)) {
                        ConsumerAppDTO supplierDTO = supplierMap.get(consumerAppDTO.supplierShortCode);
                        Objects.requireNonNull(supplierDTO);
                        if (!supplierDTO.supplyTypeList.contains(consumerAppDTO.supplyType)) {
                            supplierDTO.supplyTypeList.add(consumerAppDTO.supplyType);
                            supplierMap.put(consumerAppDTO.supplierShortCode, supplierDTO);
                        }
                    } else {
                        // The first entry seen for a code becomes that supplier's row, so the DTO
                        // taken from the session user is changed in place. For example, entries
                        // (A, X), (A, Y), (A, X), (B, X) give two rows: A with supply types [X, Y]
                        // and B with [X].
                        consumerAppDTO.supplyTypeList = new ArrayList<>();
                        consumerAppDTO.supplyTypeList.add(consumerAppDTO.supplyType);
                        supplierMap.put(consumerAppDTO.supplierShortCode, consumerAppDTO);
                    }
                }
            }
            // HashMap iteration order is unspecified, so the row order need not follow the order
            // of the user's entries.
            if (supplierMap.size() > 0) {
                for (Map.Entry<String, ConsumerAppDTO> pair : supplierMap.entrySet()) {
                    supplierList.add(pair.getValue());
                }
            }

            if (supplierList.size() <= 0) {
                setupUIForGuest();
                return;
            }
            ConsumerAboutAdapter adapter = new ConsumerAboutAdapter(getContext(), supplierList);
            adapter.setListener(new ConsumerAboutAdapter.ClickListener() {
                @Override
                public void onCall(String mobileNumber) {
                    callHelpline(mobileNumber);
                }

                @Override
                public void onDownload(FAQRequestVO faqRequest, List<String> supplyTypeValues) {
                    // With more than one supply type the user picks one first, and the choice
                    // overwrites faqRequest.supplyType. With one or none, the request goes out as
                    // the adapter built it. A null choice requests nothing.
                    if (supplyTypeValues != null && supplyTypeValues.size() > 1) {
                        Shared.displaySupplyTypeOptions(getActivity(), supplyTypeValues, new IAnonymousCallback<Void, ApiEnums.SupplyType>() {
                            @Override
                            public Void execute(ApiEnums.SupplyType result) {
                                if (result != null) {
                                    faqRequest.supplyType = result.toString();
                                    viewFAQ(faqRequest);
                                }
                                return null;
                            }
                        });
                    } else {
                        viewFAQ(faqRequest);
                    }
                }

                @Override
                public void onEmail(String emailId) {
                    sendEmail(emailId);
                }
            });
            rvSupplier.setVisibility(View.VISIBLE);
            rvSupplier.setAdapter(adapter);
        } else {
            setupUIForGuest();
        }

    }

    /**
     * Keeps the first installer entry for each supplier short code, in list order, and merges no
     * supply types. Missing or empty data hides the list, as in the consumer branch.
     */
    private void refreshInstallerRecyclerView() {
        AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();

        if (loggedInUser != null) {
            List<InstallerAppDTO> installerList = loggedInUser.installerAppDTOList;

            if (installerList == null || installerList.size() <= 0) {
                setupUIForGuest();
                return;
            }
            List<InstallerAppDTO> supplierList = new ArrayList<>();
            Map<String, InstallerAppDTO> supplierMap = new HashMap<>();

            for (InstallerAppDTO consumerAppDTO : installerList) {
                // Entries with a null or empty short code, and later entries for a code already
                // kept, are both skipped.
                if (!Shared.isNullOrEmpty(consumerAppDTO.supplierShortCode) && !supplierMap.containsKey(consumerAppDTO.supplierShortCode)) {
                    supplierMap.put(consumerAppDTO.supplierShortCode, consumerAppDTO);
                    supplierList.add(consumerAppDTO);
                }
            }

            if (supplierList.size() <= 0) {
                setupUIForGuest();
                return;
            }
            InstallerAboutAdapter adapter = new InstallerAboutAdapter(supplierList);
            adapter.setListener(new InstallerAboutAdapter.ClickListener() {
                @Override
                public void onCall(String mobileNumber) {
                    callHelpline(mobileNumber);
                }
                @Override
                public void onDownload(FAQRequestVO faqRequest, ApiEnums.SupportedSupply supportedSupply) {
                    // Unlike the consumer branch, an installer always picks a supply type from the
                    // options for supportedSupply before viewFAQ runs. A null supportedSupply or a
                    // null choice does nothing.
                    if (supportedSupply != null) {

                        Shared.displaySupplyTypeOptions(getActivity(), supportedSupply, new IAnonymousCallback<Void, ApiEnums.SupplyType>() {
                            @Override
                            public Void execute(ApiEnums.SupplyType result) {
                                if (result != null) {
                                    faqRequest.supplyType = result.toString();
                                    viewFAQ(faqRequest);
                                }
                                return null;
                            }
                        });

                    }
                }

                @Override
                public void onEmail(String emailId) {
                    sendEmail(emailId);
                }
            });
            rvSupplier.setVisibility(View.VISIBLE);
            rvSupplier.setAdapter(adapter);
        } else {
            setupUIForGuest();
        }

    }

    /**
     * ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email addresses. Any
     * failure to start it is only logged.
     */
    private void sendEmail(String emailId) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("plain/text");
            intent.setData(Uri.parse("mailto:" + emailId));
            startActivity(Intent.createChooser(intent, "Send email"));
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Installers and the two consumer types get their supplier lists. Any other user type, or
     * none, hides the list.
     */
    private void setupUI() {
        Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();
        if (appUserType != null) {
            switch (appUserType) {
                case Installer:
                    setupUIForInstaller();
                    break;
                case RegisteredConsumer:
                case SecondaryConsumer:
                    setupUIForConsumer();
                    break;
                default:
                    setupUIForGuest();
                    break;

            }
        } else {
            setupUIForGuest();
        }
    }

    private void setupUIForConsumer() {
        llMesVds.setVisibility(View.GONE);
        refreshConsumerRecyclerView();
    }

    /**
     * Shows the policy container and attaches a click handler to each of the four links.
     * setupUIForConsumer and setupUIForInstaller hide the same container again.
     */
    private void setupUIForDisplayTerms() {
        llMesVds.setVisibility(View.VISIBLE);
        tvRefundPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });

        tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });

        tvDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("");
            }
        });
    }

    /**
     * Hides only the supplier list; the policy container keeps whatever visibility it already has.
     */
    private void setupUIForGuest() {
        rvSupplier.setVisibility(View.GONE);
    }

    private void setupUIForInstaller() {
        llMesVds.setVisibility(View.GONE);
        refreshInstallerRecyclerView();
    }

    /**
     * Looks for an earlier download of the same FAQ before fetching it. The file name comes from
     * Shared.GetFAQFileName for this request, inside a SUMO folder.
     */
    private void viewFAQ(final FAQRequestVO faqRequestVO) {
        try {

            File getDocumentDir = null;
            // From API 30 the app-specific external files directory is used, which needs no
            // storage permission. Older versions use the shared public Documents folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getDocumentDir = SumoProgram.getAppContext1.getExternalFilesDir(null);
            } else {
                getDocumentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            }
            File telrarexDirectory = new File(getDocumentDir, "SUMO");
            // mkdirs returns false both when the folder already exists and when creation fails, so
            // its result is only logged and does not stop the lookup.
            boolean isDirectoryCreated = telrarexDirectory.mkdirs();
            Timber.v("directory created: %s", isDirectoryCreated);

            String fileName = Shared.GetFAQFileName(faqRequestVO);
            final File existingDownloadedFile = new File(telrarexDirectory, fileName);
            // When the file exists, the user chooses between reopening the copy on disk
            // (neutralRunnable) and fetching it again (negativeRunnable). A cancel option is also
            // offered.
            if (existingDownloadedFile.exists()) {
                Runnable negativeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fetchFAQ(faqRequestVO);
                    }
                };
                Runnable neutralRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openExistingDownloadedFile(existingDownloadedFile);
                    }

                };
                Shared.showAlertDialog(getContext(), getString(R.string.confirm_re_download), getString(R.string.yes), getString(R.string.download_again), true, false, neutralRunnable, negativeRunnable, true, getString(R.string.cancel));
            } else {
                fetchFAQ(faqRequestVO);
            }
        } catch (Exception ex) {
            // Any exception while resolving the folder or file name shows the download error.
            Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Every view field is bound here before setupUI runs, because the setup branches read
     * rvSupplier and llMesVds.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        String versionName = Shared.getAppVersionName();
        TextView textVersion = view.findViewById(R.id.text_version);
        TextView emailId = view.findViewById(R.id.SMLEmailText);
        emailId.setText("helpdesk@support.example");

        rvSupplier = view.findViewById(R.id.about_recycler_view);
        // A RecyclerView lays out no rows until it has a layout manager; this one stacks the
        // supplier rows vertically.
        rvSupplier.setLayoutManager(new LinearLayoutManager(getActivity()));

        llMesVds = view.findViewById(R.id.ll_mes_vds);
        tvRefundPolicy = view.findViewById(R.id.tv_refund_policy);
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy);
        tvTermsAndConditions = view.findViewById(R.id.tv_terms);
        tvDisclaimer = view.findViewById(R.id.tv_disclaimer);

        // Production and mesvds flavors show the plain version text. Every other flavor appends
        // its name in upper case, plus a trial marker when the mock API is on. For example, a
        // flavor named staging with the mock API on shows the version text followed by " STAGING -
        // Trial Version".
        if (BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.production.toString())
                || BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.mesvds.toString())) {
            textVersion.setText(getString(R.string.pl_app_version, versionName));
        } else {
            StringBuilder text = new StringBuilder();
            text.append(getString(R.string.pl_app_version, versionName));
            text.append(String.format(" %s", BuildConfig.FLAVOR.toUpperCase()));
            if (Constants.IS_MOCK_API) {
                text.append(" - Trial Version");
            }

            textVersion.setText(text.toString());
        }

        // Tapping the email label opens the same address shown in it.
        emailId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail("helpdesk@support.example");
            }
        });

        // Runs last so the user-type branch finds all views bound.
        setupUI();

        return view;
    }


    /**
     * Drops the listener so the fragment holds no reference to it after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Request codes 1 and 0 each place a direct call to a fixed helpline number once the
     * permission is granted, and show a permission-denied dialog otherwise. Unlike the dialer used
     * by callHelpline, ACTION_CALL dials without asking the user and needs the call permission.
     * Any other request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:05550100200"));
                    startActivity(intent);
                } else
                    Shared.showAlertDialog(getContext(), getString(R.string.permissionDenied));
                break;
            case 0:
                boolean callGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (callGranted) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:180055501000"));
                    startActivity(intent);
                } else
                    Shared.showAlertDialog(getContext(), getString(R.string.permissionDenied));
                break;

        }
    }


    /**
     * Callback for passing a URI to the host; onButtonPressed is its only caller in this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
