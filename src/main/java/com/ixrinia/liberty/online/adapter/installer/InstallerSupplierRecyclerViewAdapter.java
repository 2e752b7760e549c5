/*
 * Lists installer accounts as cards, and each card's overflow popup menu lets the user make that
 * account the default or remove it. Choosing default goes through markAsDefault. For an expired
 * account, it first waits for an online expiry check whose answer arrives in getAppStatusCallback.
 * Otherwise it calls updateDefaultAccount straight away. mSelectedInstaller is the shared state
 * that carries the chosen account from markAsDefault to that callback. updateDefaultAccount saves
 * the new default registration ID, reloads the logged-in user info, runs a launch status check
 * when one is due, and then opens the installer dashboard.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

/**
 * Adapter class for creating the view before it gets added to RecyclerView
 */
public class InstallerSupplierRecyclerViewAdapter extends RecyclerView.Adapter<InstallerSupplierRecyclerViewAdapter.InstallerAppDTOViewHolder> {

    /**
     * Activity used for string lookups, progress messages, alert dialogs, popup menus and starting
     * the dashboard activity.
     */
    final Activity context;
    //holds the InstallerAppDTO objects that are displayed on RecyclerView
    private final List<InstallerAppDTO> installerAppDTOList;
    //the installer account selected from the popup menu
    private InstallerAppDTO mSelectedInstaller;

    /**
     * Constructor with params
     *
     * @param context              the calling context
     * @param installerAppDTOList  a collection of InstallerAppDTO objects to be displayed on RecyclerView
     */
    public InstallerSupplierRecyclerViewAdapter(Activity context, List<InstallerAppDTO> installerAppDTOList) {
        this.context = context;
        // The list is kept by reference rather than copied into the adapter.
        this.installerAppDTOList = installerAppDTOList;
    }

    /**
     * Marks the selected installer account as default, checking its expired status online first if needed.
     */
    final void markAsDefault(InstallerAppDTO selectedApp) {
        // The progress message is shown before any branch is taken. Only the delayed launch-status
        // path in updateDefaultAccount dismisses it in this class.
        Shared.showProgressMessage(context, context.getString(R.string.progress_processing));
        // Stored in a field because getAppStatusCallback receives only a Boolean and reads the
        // account from here, so this must be set before the check below starts.
        this.mSelectedInstaller = selectedApp;
        // An expired account can only become default after an online check confirms it. Without a
        // network, the user gets the expired-account error and nothing changes.
        if (mSelectedInstaller.isAccountExpired) {
            if (Utils.isNetworkAvailable(context)) {
                AppController.CheckInstallerAccountExpiredStatus(mSelectedInstaller, this.context, getAppStatusCallback);
            } else {
                Shared.showAlertDialog(context, context.getString(R.string.error_acc_expired));
            }
        } else {
            updateDefaultAccount(mSelectedInstaller);
        }
    }

    /**
     * Handles the expiry check result as three cases: true goes on to make the account default,
     * false shows the expired-account message, and null shows a try-again message.
     */
    private final IAnonymousCallback<Void, Boolean> getAppStatusCallback = new IAnonymousCallback<Void, Boolean>() {
        @Override
        public Void execute(Boolean checkStatus) {
            if (checkStatus != null) {
                if (checkStatus) {
                    updateDefaultAccount(mSelectedInstaller);
                } else {
                    Shared.showAlertDialog(context, context.getString(R.string.action_acc_expired));
                }
            } else {
                Shared.showAlertDialog(context, context.getString(R.string.error_try_again));
            }
            return null;
        }
    };

    /**
     * Builds a de-registration request from the account's registration ID and phone number and
     * passes it to AppController. It is reached only through the confirmation dialog's yes action
     * in onBindViewHolder.
     */
    final void removeInstallerAccount(InstallerAppDTO currentAccount) {
        MobileAppRequest deRegistrationCriteria = new MobileAppRequest();
        deRegistrationCriteria.setAppRegistrationID(currentAccount.appRegistrationId);
        deRegistrationCriteria.setPhoneNo(currentAccount.phoneNo);
        AppController.DeRegisterInstaller(context, deRegistrationCriteria);
    }

    /**
     * Marking the selected Installer as Default and opening the installer dashboard.
     */
    private void updateDefaultAccount(InstallerAppDTO currentAccount) {
        // A null account makes this do nothing, so no dashboard is opened.
        if (currentAccount != null) {
            //updating the default Installer registration ID
            AppController.UpdateAppInfo(Enums.AppUserType.Installer, currentAccount.appRegistrationId);
            // The user info is cleared and read again right after UpdateAppInfo, so the default
            // session read below is taken after the change.
            BaseSessionActivity.clearLoggedInUserInfo(true);
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            if (appUserDTO != null) {
                InstallerAppDTO defaultInstallerAppDTO = appUserDTO.getDefaultInstallerSession();
                if (defaultInstallerAppDTO != null) {
                    // The launch status check runs only when the default session has not been
                    // checked today and a network is available, and then the dashboard opens from
                    // its callback. Every other branch opens the dashboard at once.
                    if (!defaultInstallerAppDTO.isStatusCheckedToday()) {
                        if (Utils.isNetworkAvailable(InstallerSupplierRecyclerViewAdapter.this.context)) {
                            APIClientWorker.checkAppStatusAtLaunch(InstallerSupplierRecyclerViewAdapter.this.context, defaultInstallerAppDTO.appRegistrationId, defaultInstallerAppDTO.phoneNo, null, new IAnonymousCallback<Void, AppStatusCallback>() {
                                @Override
                                public Void execute(AppStatusCallback result) {
                                    // Closes the progress message shown by markAsDefault before
                                    // switching to the dashboard.
                                    Shared.dismissProgressMessage(context);
                                    InstallerSupplierRecyclerViewAdapter.this.context.startActivity(new Intent(InstallerSupplierRecyclerViewAdapter.this.context, InstallerDashboardActivity.class));
                                    return null;
                                }
                            });
                        } else {
                            context.startActivity(new Intent(context, InstallerDashboardActivity.class));
                        }
                    } else {
                        context.startActivity(new Intent(context, InstallerDashboardActivity.class));
                    }
                } else {
                    context.startActivity(new Intent(context, InstallerDashboardActivity.class));
                }
            } else {
                context.startActivity(new Intent(context, InstallerDashboardActivity.class));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return installerAppDTOList == null ? 0 : installerAppDTOList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InstallerSupplierRecyclerViewAdapter.InstallerAppDTOViewHolder holder, int position) {
        if (installerAppDTOList != null) {
            final InstallerAppDTO installerAppDTO = installerAppDTOList.get(position);
            holder.supplierNameView.setText(installerAppDTO.supplierName);
            // Both branches set the visibility because holders are reused, so a label shown for an
            // expired account must be hidden again for a valid one.
            if (installerAppDTO.isAccountExpired) {
                holder.accountStatusLabel.setVisibility(View.VISIBLE);
                holder.accountStatusLabel.setText(context.getString(R.string.label_account_expired));
            } else {
                holder.accountStatusLabel.setVisibility(View.GONE);
            }
            // Final copy that the click listener below captures to anchor the popup.
            final InstallerSupplierRecyclerViewAdapter.InstallerAppDTOViewHolder installerAppDTOViewHolder = holder;
            installerAppDTOViewHolder.menuImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, installerAppDTOViewHolder.menuImageView);
                    // The current default account gets its own menu resource, separate from the
                    // one used for other accounts.
                    popup.inflate(installerAppDTO.isDefault ? R.menu.menu_overflow_installer_default_account : R.menu.menu_overflow_installer_account);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            if (id == R.id.default_installer_session) {
                                markAsDefault(installerAppDTO);
                            } else if (id == R.id.remove_installer_account) {
                                Shared.showAlertDialog(context,
                                        context.getString(R.string.remove_account_confirmation),
                                        context.getString(R.string.yes),
                                        context.getString(R.string.cancel),
                                        true,
                                        false,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                removeInstallerAccount(installerAppDTO);
                                            }
                                        },
                                        null);
                            }
                            // Returning false reports the menu click as not consumed.
                            return false;
                        }
                    });
                    popup.show();
                    try {
                        // After the popup is shown, reflection reaches PopupMenu's private mPopup
                        // helper and then that helper's own mPopup window. It reads the window's
                        // width and sets the horizontal offset to minus that width. For example, a
                        // width of 300 px gives an offset of -300, which moves the popup 300 px to
                        // the left before it is shown again. Any exception, such as a missing
                        // field or method, is caught and printed, and the popup stays where it was
                        // first shown.
                        Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
                        mPopup.setAccessible(true);
                        Object menuPopupHelper = mPopup.get(popup);
                        Field helperPopupField = Objects.requireNonNull(menuPopupHelper).getClass().getDeclaredField("mPopup");
                        helperPopupField.setAccessible(true);
                        Object menuPopup = helperPopupField.get(menuPopupHelper);
                        Class<?> popupClass = Objects.requireNonNull(menuPopup).getClass();
                        int width = (Integer) Objects.requireNonNull(popupClass.getDeclaredMethod("getWidth").invoke(menuPopup));
                        //shifts the popup to the left by its own width and shows it again
                        popupClass.getDeclaredMethod("setHorizontalOffset", int.class).invoke(menuPopup, -width);
                        popupClass.getDeclaredMethod("show").invoke(menuPopup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The default account's card gets a grey overlay, and other cards get back the
            // background saved when the holder was created. Both branches are needed because
            // recycled cards may still carry the overlay.
            if (installerAppDTOList.get(position).isDefault) {
                holder.cardView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.grey_overlay)));
            } else {
                holder.cardView.setBackground(holder.originalBackground);
            }
        }
    }

    @NonNull
    @Override
    public InstallerAppDTOViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_installer_supplier_layout, viewGroup, false);
        return new InstallerAppDTOViewHolder(view);
    }

    /**
     * View Holder for creating the View to be displayed on RecyclerView
     */
    static class InstallerAppDTOViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout cardView;
        final TextView supplierNameView;
        final ImageView menuImageView;
        final TextView accountStatusLabel;
        /**
         * Background taken from the card before any binding changes it, so non-default rows can be
         * restored to it.
         */
        final Drawable originalBackground;

        InstallerAppDTOViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view_fuel);
            originalBackground = cardView.getBackground();
            supplierNameView = itemView.findViewById(R.id.text_view_supplier_name);
            menuImageView = itemView.findViewById(R.id.image_view_menu);
            accountStatusLabel = itemView.findViewById(R.id.label_account_status);
        }
    }
}
