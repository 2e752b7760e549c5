/*
 * Builds the about screen: an app version label, a helpdesk email link, and either a per-supplier
 * contact list or a panel of policy links. onCreateView binds every view field, sets the version
 * text and then calls setupUI, which picks a branch from the logged-in user type and the build
 * flavor. The setup methods below depend on those bound fields, so they must run after binding.
 * Supplier rows call back here to dial, email or view an FAQ. viewFAQ either reopens a saved PDF
 * or goes through fetchFAQ, DownloadFAQTask and downloadFaqCallback before
 * openExistingDownloadedFile shows it.
 */
package com.telrarex.liberty.online.fragments;

import android.content.ClipData;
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

import com.telrarex.liberty.online.BuildConfig;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerAboutAdapter;
import com.telrarex.liberty.online.adapter.installer.InstallerAboutAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.FAQRequestVO;
import com.telrarex.liberty.online.appDTO.FaqDTO;
import com.telrarex.liberty.online.appDTO.FaqDownloadResultDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.services.DownloadFAQTask;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Hosts the about screen; all view fields below are set in onCreateView and stay null until then.
 */
public class SumoAboutFragment extends Fragment {

    /**
     * Host listener; onButtonPressed forwards to it only when it is non-null, and onDetach sets it
     * back to null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Shared by the consumer and installer branches; the guest and mesvds paths hide it instead.
     */
    private RecyclerView rvSupplier;

    /**
     * Panel holding the four policy links; setupUIForMESVDS shows it, and the non-mesvds consumer
     * and installer paths hide it.
     */
    private LinearLayoutCompat llMesVds;

    /**
     * Link views that get click listeners only in setupUIForMESVDS.
     */
    private TextView tvRefundPolicy;
    private TextView tvPrivacyPolicy;
    private TextView tvTermsAndConditions;
    private TextView tvDisclaimer;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; any failure to start it is logged and ignored.
     */
    private void callHelpline(String phoneValue) {
        try {
            Intent callintent = new Intent(Intent.ACTION_DIAL);
            callintent.setType("plain/text");
            callintent.setData(Uri.parse("tel:" + phoneValue));
            startActivity(callintent);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Asks AppController for the FAQ; when a usable response arrives, DownloadFAQTask saves it and
     * reports to downloadFaqCallback. Only exceptions thrown during this call show the download
     * error.
     */
    private void fetchFAQ(FAQRequestVO faqRequestVO) {
        try {
            AppController.DownloadFAQ(getActivity(), faqRequestVO, new IAnonymousCallback<Void, FaqDTO>() {
                @Override
                public Void execute(FaqDTO faqDTO) {
                    // A response missing its body or request is dropped with no prompt, so the
                    // user sees nothing on this path.
                    if (faqDTO != null && faqDTO.responseBody != null && faqDTO.faqRequestVO != null) {

                        DownloadFAQTask downloadFAQTask = new DownloadFAQTask(downloadFaqCallback);
                        downloadFAQTask.execute(faqDTO);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            Shared.displayErrorPrompt(getActivity(), getString(R.string.pdf_download_error));
        }
    }

    /**
     * Last step of a download: a null result, a null or false isSuccess, or no file all show the
     * download error; otherwise the saved file is opened.
     */
    private final IAnonymousCallback<Void, FaqDownloadResultDTO> downloadFaqCallback
            = new IAnonymousCallback<Void, FaqDownloadResultDTO>() {
        @Override
        public Void execute(FaqDownloadResultDTO faqDownloadResultDTO) {
            try {
                // isSuccess is a boxed Boolean, so its null check must come before the negation,
                // which unboxes it and would throw on null.
                if (faqDownloadResultDTO == null ||
                        faqDownloadResultDTO.isSuccess == null ||
                        !faqDownloadResultDTO.isSuccess ||
                        faqDownloadResultDTO.downloadedFile == null) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
                    return null;
                }

                openExistingDownloadedFile(faqDownloadResultDTO.downloadedFile);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
            }

            return null;
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change.
     */
    public SumoAboutFragment() {
    }

    public static SumoAboutFragment newInstance() {
        return new SumoAboutFragment();
    }

    /**
     * Opens a saved PDF in an outside viewer. From N up the file goes through FileProvider as a
     * content URI, because exposing a file URI to another app throws there; below N a plain file
     * URI is used. Any exception, including a file outside the provider's configured paths, shows
     * the open error.
     */
    private void openExistingDownloadedFile(File existingFile) {
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);

            Uri targetUri = null;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                targetUri = FileProvider.getUriForFile(
                        Objects.requireNonNull(getContext()),
                        "com.zalberel.nbpdcl.provider", existingFile);
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                targetUri = Uri.fromFile(existingFile);
            }

            target.setDataAndType(targetUri, "application/pdf");

            // From R up the intent starts with no handler lookup; below R the handlers are checked
            // and granted access first.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                Shared.dismissProgressMessage(getContext());
            } else {
                // An empty handler list means no app can show PDFs, so it prompts and returns
                // without starting anything.
                List<ResolveInfo> resInfoList = Objects.requireNonNull(getContext()).getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isOpenAppAvailable = resInfoList.size() > 0;
                if (!isOpenAppAvailable) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_open_error));
                    return;
                }
                // Grants read and write on the URI to each matching package by name, in addition
                // to the flags set on the intent.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, targetUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // At M and below, the URI is also attached as ClipData.
                if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                    ClipData clip =
                            ClipData.newRawUri("", targetUri);
                    target.setClipData(clip);
                }

                Shared.dismissProgressMessage(getContext());
            }

            startActivity(target);
        } catch (Exception e) {
            e.printStackTrace();
            Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_open_error));
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it.
     */
    private void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Builds one list row per supplier from the consumer entries of the logged-in user. It falls
     * back to the guest layout when there is no user, the list is empty, or no entry has a
     * supplier short code.
     */
    private void refreshConsumerRecyclerView() {
        AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();

        boolean shouldShowDefaultUI = true;

        if (loggedInUserInfo != null &&
                loggedInUserInfo.consumerAppDTOList != null &&
                loggedInUserInfo.consumerAppDTOList.size() > 0) {

            List<ConsumerAppDTO> consumerAppDTOList = loggedInUserInfo.consumerAppDTOList;

            List<ConsumerAppDTO> lstItems = new ArrayList<>();
            Map<String, ConsumerAppDTO> mapItems = new HashMap<>();

            // Merge entries of the same supplier, collecting their supply types
            for (ConsumerAppDTO obj : consumerAppDTOList) {
                // Entries without a short code are skipped. For example, entries (A, X), (A, Y),
                // (B, X), (A, X) give row A with types [X, Y] and row B with [X]; the repeated X
                // is dropped by the contains check.
                if (!Shared.isNullOrEmpty(obj.supplierShortCode)) {
                    if (!mapItems.containsKey(obj.supplierShortCode)) {
                        // The first entry seen for a supplier becomes its row, and its
                        // supplyTypeList is replaced with a new list, so the DTO held in the
                        // logged-in user info is changed.
                        obj.supplyTypeList = new ArrayList<>();
                        obj.supplyTypeList.add(obj.supplyType);
                        mapItems.put(obj.supplierShortCode, obj);
                    } else {
                        ConsumerAppDTO consumerAppDTO = mapItems.get(obj.supplierShortCode);
                        if (!Objects.requireNonNull(consumerAppDTO).supplyTypeList.contains(obj.supplyType)) {
                            consumerAppDTO.supplyTypeList.add(obj.supplyType);
                            mapItems.put(obj.supplierShortCode, consumerAppDTO);
                        }
                    }
                }
            }

            // Rows are copied in HashMap iteration order, so their order on screen is not tied to
            // the order of the user's list.
            if (mapItems.size() > 0) {
                for (Map.Entry<String, ConsumerAppDTO> entry : mapItems.entrySet()) {
                    lstItems.add(entry.getValue());
                }
            }

            if (lstItems.size() > 0) {
                ConsumerAboutAdapter adapter = new ConsumerAboutAdapter(getContext(),
                        lstItems);
                adapter.setListener(new ConsumerAboutAdapter.ClickListener() {
                    @Override
                    public void onCall(String phoneNo) {
                        callHelpline(phoneNo);
                    }

                    @Override
                    public void onDownload(FAQRequestVO faqRequestVO, List<String> downloadedFaqSupplyTypeList) {

                        // With more than one supply type the user picks one, and it is written
                        // into the request before viewFAQ; a null pick does nothing. With zero or
                        // one type the request is used as given.
                        if (downloadedFaqSupplyTypeList != null && downloadedFaqSupplyTypeList.size() > 1) {
                            Shared.displaySupplyTypeOptions(getActivity(), downloadedFaqSupplyTypeList, new IAnonymousCallback<Void, ApiEnums.SupplyType>() {
                                @Override
                                public Void execute(ApiEnums.SupplyType supplyType) {

                                    if (supplyType != null) {
                                        faqRequestVO.supplyType = supplyType.toString();
                                        viewFAQ(faqRequestVO);
                                    }

                                    return null;
                                }
                            });

                        } else {
                            viewFAQ(faqRequestVO);
                        }

                    }

                    @Override
                    public void onEmail(String emailId) {
                        sendEmail(emailId);
                    }
                });
                rvSupplier.setVisibility(View.VISIBLE);
                rvSupplier.setAdapter(adapter);

                shouldShowDefaultUI = false;
            }
        }

        if (shouldShowDefaultUI) {
            setupUIForGuest();
        }
    }

    /**
     * Installer version: it keeps only the first entry for each supplier short code, in input
     * order, with no merging of supply types. It falls back to the guest layout as the consumer
     * version does.
     */
    private void refreshInstallerRecyclerView() {
        AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();

        boolean shouldShowDefaultUI = true;

        if (loggedInUserInfo != null &&
                loggedInUserInfo.installerAppDTOList != null &&
                loggedInUserInfo.installerAppDTOList.size() > 0) {

            List<InstallerAppDTO> installerAppDTOList = loggedInUserInfo.installerAppDTOList;

            List<InstallerAppDTO> lstItems = new ArrayList<>();

            Map<String, InstallerAppDTO> mapItems = new HashMap<>();

            for (InstallerAppDTO obj : installerAppDTOList) {
                if (!Shared.isNullOrEmpty(obj.supplierShortCode)) {
                    if (!mapItems.containsKey(obj.supplierShortCode)) {
                        mapItems.put(obj.supplierShortCode, obj);
                        lstItems.add(obj);
                    }
                }
            }

            if (lstItems.size() > 0) {
                InstallerAboutAdapter adapter = new InstallerAboutAdapter(lstItems);
                adapter.setListener(new InstallerAboutAdapter.ClickListener() {
                    @Override
                    public void onCall(String phoneNo) {
                        callHelpline(phoneNo);
                    }

                    @Override
                    public void onDownload(FAQRequestVO faqRequestVO, ApiEnums.SupportedSupply supportedSupply) {

                        // A null supportedSupply does nothing; otherwise the user must always pick
                        // a type before viewFAQ runs.
                        if (supportedSupply != null) {

                            Shared.displaySupplyTypeOptions(getActivity(), supportedSupply, new IAnonymousCallback<Void, ApiEnums.SupplyType>() {
                                @Override
                                public Void execute(ApiEnums.SupplyType supplyType) {

                                    if (supplyType != null) {
                                        faqRequestVO.supplyType = supplyType.toString();
                                        viewFAQ(faqRequestVO);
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
                shouldShowDefaultUI = false;
            }
        }

        if (shouldShowDefaultUI) {
            setupUIForGuest();
        }
    }

    /**
     * SENDTO with a mailto URI, shown through a chooser; failures are logged and ignored.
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
     * RegisteredConsumer and SecondaryConsumer share the consumer layout and Installer gets its
     * own; a null or any other user type falls through to the guest layout.
     */
    private void setupUI() {
        boolean isSetup = false;

        Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();
        if (appUserType != null) {
            switch (appUserType) {
                case RegisteredConsumer:
                case SecondaryConsumer:
                    setupUIForConsumer();
                    isSetup = true;
                    break;
                case Installer:
                    setupUIForInstaller();
                    isSetup = true;
                    break;
                default:
                    break;
            }
        }

        if (!isSetup) {
            setupUIForGuest();
        }
    }

    private void setupUIForConsumer() {
        // The mesvds panel is used only when the app is built as the mesvds flavor.
        if (BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.mesvds.toString())) {
            setupUIForMESVDS();
        } else {
            llMesVds.setVisibility(View.GONE);
            refreshConsumerRecyclerView();
        }
    }

    /**
     * Outside mesvds, a guest only loses the list; llMesVds is left as the layout inflated it.
     */
    private void setupUIForGuest() {
        if (BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.mesvds.toString())) {
            setupUIForMESVDS();
        } else {
            rvSupplier.setVisibility(View.GONE);
        }
    }

    /**
     * In the mesvds flavor an installer gets the same policy panel as everyone else.
     */
    private void setupUIForInstaller() {
        if (BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.mesvds.toString())) {
            setupUIForMESVDS();
        } else {
            llMesVds.setVisibility(View.GONE);
            refreshInstallerRecyclerView();
        }
    }

    /**
     * Shows the policy panel in place of the list, and each of the four links opens its URL
     * through openURL.
     */
    private void setupUIForMESVDS() {
        llMesVds.setVisibility(View.VISIBLE);
        rvSupplier.setVisibility(View.GONE);


        tvRefundPolicy.setOnClickListener(view -> {
            openURL("");
        });

        tvPrivacyPolicy.setOnClickListener(view -> {
            openURL("");
        });

        tvTermsAndConditions.setOnClickListener(view -> {
            openURL("");
        });

        tvDisclaimer.setOnClickListener(view -> {
            openURL("");
        });
    }

    /**
     * Looks for the FAQ PDF under a SUMO folder. From R up the folder is in the app's own external
     * files directory; below R it is in the public Documents directory. An existing file triggers
     * a prompt to open it or download it again; otherwise the download starts at once. Any
     * exception shows the download error.
     */
    private void viewFAQ(FAQRequestVO faqRequestVO) {
        try {

            File documentsDirectory = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                documentsDirectory = SumoProgram.getAppContext1.getExternalFilesDir(null);
            } else {
                documentsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            }

            File path = new File(documentsDirectory, "SUMO");
            // mkdirs returns false when the folder already exists, so the result is only logged
            // and never treated as a failure.
            boolean directoryCreated = path.mkdirs();

            Timber.v("directory created: %s", directoryCreated);

            // The file name comes from the request, so a supply type chosen earlier leads to its
            // own cached file.
            String downloadedFaqFileName = Shared.GetFAQFileName(faqRequestVO);
            final File existingFile = new File(path, downloadedFaqFileName);

            if (existingFile.exists()) {

                final FAQRequestVO faqRequestVoForDownload = faqRequestVO;

                Runnable downloadAction = new Runnable() {
                    public void run() {
                        fetchFAQ(faqRequestVoForDownload);
                    }
                };

                Runnable openAction = new Runnable() {
                    public void run() {
                        openExistingDownloadedFile(existingFile);
                    }
                };

                // Passes openAction and downloadAction in that order, along with the yes and
                // download-again labels and a cancel label.
                Shared.showAlertDialog(getContext(), getString(R.string.confirm_re_download),
                        getString(R.string.yes), getString(R.string.download_again), true,
                        false, openAction, downloadAction, true, getString(R.string.cancel));

            } else {
                fetchFAQ(faqRequestVO);
            }
        } catch (Exception e) {
            Shared.displayErrorPrompt(getContext(), getString(R.string.pdf_download_error));
        }
    }

    /**
     * Forwards the Uri to the host only if a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells the host that this fragment adds items to the options menu.
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every field used by the setup methods is bound below, before setupUI is called near the
        // end.
        View rootView = inflater.inflate(R.layout.fragment_telrarex_about, container, false);

        String versionName = Shared.getAppVersionName();

        TextView tvVersion = (TextView) rootView.findViewById(R.id.text_version);

        TextView emailTextView = (TextView) rootView.findViewById(R.id.SMLEmailText);
        emailTextView.setText("helpdesk@support.example");
        rvSupplier = (RecyclerView) rootView.findViewById(R.id.about_recycler_view);
        rvSupplier.setLayoutManager(new LinearLayoutManager(getActivity()));

        llMesVds = (LinearLayoutCompat) rootView.findViewById(R.id.ll_mes_vds);
        tvRefundPolicy = (TextView) rootView.findViewById(R.id.tv_refund_policy);
        tvPrivacyPolicy = (TextView) rootView.findViewById(R.id.tv_privacy_policy);
        tvTermsAndConditions = (TextView) rootView.findViewById(R.id.tv_terms);
        tvDisclaimer = (TextView) rootView.findViewById(R.id.tv_disclaimer);

        String version;

        // The environment suffix is added only when the app is built as neither the production
        // nor the mesvds flavor. Mock API builds also get a trial suffix.
        if (!BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.production.toString()) &&
                !BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.mesvds.toString())) {

            // For example, a flavor named qa gives the pl_app_version text followed by " QA", plus
            // " - Trial Version" when Constants.IS_MOCK_API is set.
            StringBuilder versionNameBuilder = new StringBuilder();
            versionNameBuilder.append(getString(R.string.pl_app_version, versionName));

            String environment = BuildConfig.FLAVOR.toUpperCase();
            versionNameBuilder.append(String.format(" %s", environment));

            if (Constants.IS_MOCK_API) {
                versionNameBuilder.append(" - Trial Version");
            }

            version = versionNameBuilder.toString();
        } else {
            version = getString(R.string.pl_app_version, versionName);
        }

        tvVersion.setText(version);

        emailTextView.setOnClickListener(view -> {
            sendEmail("helpdesk@support.example");
        });

        // Must run after the view fields above are assigned, because each setup branch changes
        // their visibility or listeners.
        setupUI();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep a detached activity alive.
        mListener = null;
    }

    /**
     * Request codes 0 and 1 each place a direct call to their own fixed number once the permission
     * is granted, since ACTION_CALL needs CALL_PHONE; a denial shows an alert, and any other code
     * is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                boolean permissionAllowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionAllowed) {
                    Intent intentCall = new Intent(Intent.ACTION_CALL);
                    intentCall.setData(Uri.parse("tel:1800000000"));
                    startActivity(intentCall);
                } else {
                    Shared.showAlertDialog(getContext(),
                            getString(R.string.permissionDenied));
                }
            }
            break;

            case 1: {
                boolean permissionAllowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionAllowed) {
                    Intent intentCall = new Intent(Intent.ACTION_CALL);
                    intentCall.setData(Uri.parse("tel:0200000000"));
                    startActivity(intentCall);
                } else {
                    Shared.showAlertDialog(getContext(),
                            getString(R.string.permissionDenied));
                }
            }
            break;
        }
    }



    /**
     * Lets the host receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
