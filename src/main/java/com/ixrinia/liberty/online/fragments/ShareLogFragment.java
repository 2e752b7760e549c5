/*
 * Shares the app's log files for the logged-in user and then returns to that user's home screen.
 * Once the view exists, onViewCreated collects the user's name and phone number and passes them to
 * Shared.ShareLogFiles; onResume, which the fragment lifecycle calls after that, replaces this
 * fragment with the consumer dashboard or the installer home. The host activity receives the log
 * title through OnFragmentInteractionListener if it implements it.
 */
package com.ixrinia.liberty.online.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerDashboardFragment;
import com.ixrinia.liberty.online.fragments.installer.InstallerHomeFragment;

import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShareLogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShareLogFragment extends Fragment {

  /**
   * Set only when the attached context implements the interface and cleared on detach, so every
   * use checks it for null.
   */
  private OnFragmentInteractionListener mListener;

  public ShareLogFragment() {
    // Required empty public constructor
  }

  public static ShareLogFragment newInstance() {
    return new ShareLogFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the view to the container itself.
    final View view = inflater.inflate(R.layout.fragment_share_log, container, false);

    if (mListener != null) {
      mListener.onFragmentInteraction(getString(R.string.title_log));
    }

    return view;
  }

  public void onButtonPressed(String title) {
    if (mListener != null) {
      mListener.onFragmentInteraction(title);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so coming back to this fragment moves straight on to the home screen.
    redirectToHome();
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    shareLogFile();
  }

  private void redirectToHome() {
    try {
      // requireNonNull throws when the fragment has no activity; like any failure here it is only
      // logged and no navigation happens.
      FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
      Fragment fragment = null;
      // Consumers use this default container while installers switch to the installer container;
      // any other user type leaves the current fragment in place.
      int containerID = R.id.online_container;
      switch (BaseSessionActivity.getAppUserType()) {
        case RegisteredConsumer:
        case SecondaryConsumer:
          fragment = ConsumerDashboardFragment.newInstance();
          break;
        case Installer:
          fragment = InstallerHomeFragment.newInstance();
          containerID = R.id.installer_container;
          break;
        default:
          fragment = null;
          break;
      }
      if (fragment != null) {
        fragmentTransaction.replace(containerID, fragment);
        fragmentTransaction.commit();
      }
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  private void shareLogFile() {
    try {
      Shared.showProgressMessage(getContext(), getString(R.string.process_please_wait));

      AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

      // These stay empty when there is no logged-in user, no default session or another user type,
      // and the logs are then shared with empty values.
      String appUserName = "";
      String phoneNumber = "";
      if (appUserDTO != null) {
        switch (appUserDTO.appUserType) {
          case RegisteredConsumer:
          case SecondaryConsumer:
            final ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
            if (consumerAppDTO != null) {
              appUserName = consumerAppDTO.consumerName;
              phoneNumber = consumerAppDTO.phoneNo;
            }
            break;
          case Installer:
            final InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
            if (installerAppDTO != null) {
              appUserName = installerAppDTO.installerName;
              phoneNumber = installerAppDTO.phoneNo;
            }
            break;
          default:
            break;
        }
      }

      // Only the user lookup runs under the progress message; it is dismissed before sharing
      // starts.
      Shared.dismissProgressMessage(getActivity());

      Shared.ShareLogFiles(getActivity(), appUserName, phoneNumber);
    } catch (Exception e) {
      Timber.e(e);
      // Any failure while gathering details or sharing is logged and shown to the user as an error
      // prompt.
      Shared.displayErrorPrompt(getActivity(), getString(R.string.error_share_log));
    }
  }

  /**
   * Callback through which this fragment reports interaction events, such as
   * its title, to the hosting activity.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(String title);
  }
}
