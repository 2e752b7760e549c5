/*
 * Lets the customer held in TelrarexBaseFragment.customerDetails file a complaint, with an
 * optional photo attached. When the view is created it requests the top-level complaint types and
 * puts them in the category dropdown. Picking a category requests that category's children for the
 * subcategory dropdown. Both requests share the getCategory callback, and the
 * isLoadingSubCategories flag decides which dropdown and list a response fills. A gallery pick is
 * decoded and stored as a Base64 JPEG along with its file path. Submit validates the form, builds
 * a ComplainSubmitReq from the two selections, the customer details and any photo, and shows the
 * server's reply in a dialog.
 */
package com.ixrinia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrinia.R;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.webAPI.AppController;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.model.Category;
import com.ixrinia.webAPI.model.ComplainSubmitInfoReq;
import com.ixrinia.webAPI.model.ComplainSubmitReq;
import com.ixrinia.webAPI.model.ComplaintCategoryDataRequest;
import com.ixrinia.webAPI.model.ComplaintCategoryRequest;
import com.ixrinia.webAPI.model.ComplaintCategoryResponse;
import com.ixrinia.webAPI.model.ComplaintModel;
import com.ixrinia.webAPI.model.ComplaintSubmitModel;
import com.ixrinia.webAPI.model.ComplaintSubmitResponse;
import com.ixrinia.webAPI.model.CustomerDetailsResponseData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class RegisterComplaintFragment extends TelrarexBaseFragment {
    // The request code used to ask for the read storage permission.
    private static final int PERMISSION_REQUEST_CODE = 100;
    // The request code used to select a photo.
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    /**
     * The subcategory field starts disabled and is enabled by the first category pick.
     */
    AutoCompleteTextView categoryInput, subCategoryInput;
    TextInputLayout categoryLayout, subCategoryLayout, descriptionLayout;
    /**
     * Set by the dropdown item clicks and read by the request builder, which dereferences both, so
     * submit checks each for null first. A category pick clears the subcategory, and a readable
     * submit response clears both.
     */
    Category selectedCategory, selectedSubCategory;
    /**
     * Parent type id sent to request the top-level complaint types.
     */
    private static final int CATEGORY = 0;
    /**
     * Hold the most recent response for each dropdown. Dropdown item positions index straight into
     * these lists, so each list must keep the same order as its adapter.
     */
    private ArrayList<Category> mainCategoryData = null, subCategoryData = null;
    /**
     * Tells the shared getCategory callback where a response goes: false fills the category
     * dropdown, true fills the subcategory dropdown. It is set to true on a category pick and set
     * back to false when the view is created.
     */
    boolean isLoadingSubCategories;
    /**
     * Set together from a gallery pick and reset to empty by the cross button. They are sent only
     * while selectedImage is non-null.
     */
    String imageBase64 = "";
    String imagePath = "";
    LinearLayout fileNameLayout;
    TextView imageNameView;
    ImageView crossImage;
    private Bitmap selectedImage;

    /**
     * Compresses the bitmap to JPEG at full quality in memory, then Base64-encodes the bytes. The
     * DEFAULT flag wraps the text with line breaks.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Nests the id as request.data.complainttypemodel.parentcomplainttypeid. Pass CATEGORY for the
     * top-level types, or a category's complaintTypeId for its subcategories.
     */
    private ComplaintCategoryRequest getCategoryRequest(int parentcomplainttypeid) {
        ComplaintCategoryRequest mCategoryRequest = new ComplaintCategoryRequest();
        ComplaintModel modelObj = new ComplaintModel();
        ComplaintCategoryDataRequest data = new ComplaintCategoryDataRequest();
        data.parentcomplainttypeid = parentcomplainttypeid;
        modelObj.complainttypemodel = data;
        mCategoryRequest.data = modelObj;
        return mCategoryRequest;
    }

    /**
     * The reply arrives asynchronously in getCategory. The loading flag is read when the reply
     * arrives, not when the request is sent.
     */
    private void getComplaintCategory(int parentComplaintTypeId) {
        AppController.getComplaintCategory(getActivity(), getCategoryRequest(parentComplaintTypeId), getCategory);
    }

    /**
     * Network availability is checked when the reply arrives, and an alert replaces any update if
     * the device is offline. A null or empty data list leaves both dropdowns unchanged. Items are
     * added in response order, so adapter position i matches data.get(i). Any exception, including
     * one from a null response, is printed and swallowed.
     */
    private final IAnonymousCallback<Void, ComplaintCategoryResponse> getCategory = mResponse -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (mResponse.data != null && mResponse.data.size() > 0) {
                    if (!isLoadingSubCategories) {
                        mainCategoryData = mResponse.data;
                        ArrayList<String> categoryItems = new ArrayList<>();
                        for (Category category : mResponse.data) {
                            categoryItems.add(category.displayNameEnglish);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.dropdown_item, categoryItems);
                        categoryInput.setAdapter(adapter);
                    } else {
                        subCategoryData = mResponse.data;
                        ArrayList<String> categoryItems = new ArrayList<>();
                        for (Category category : mResponse.data) {
                            categoryItems.add(category.displayNameEnglish);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.dropdown_item, categoryItems);
                        subCategoryInput.setAdapter(adapter);
                    }

                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Returns the text after the last dot, for example "/sdcard/DCIM/a.jpg" gives "jpg". A path
     * with no dot gives "".
     */
    private String getFileExtension(String imagePath) {
        int lastDotIndex = imagePath.lastIndexOf(".");
        if (lastDotIndex != -1) {
            return imagePath.substring(lastDotIndex + 1);
        }
        return "";
    }

    /**
     * Returns the last path segment, for example "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    private String getFileName(String imagePath) {
        File file = new File(imagePath);
        return file.getName();
    }

    /**
     * The subcategory supplies the name, both type ids and the display name. The category supplies
     * only the short name. Both selections and customerDetails must be non-null.
     */
    private ComplainSubmitReq submitComplaint(String complaintDescription) {
        ComplainSubmitReq complainSubmitReq = new ComplainSubmitReq();
        ComplainSubmitInfoReq obj = new ComplainSubmitInfoReq();
        ComplaintSubmitModel complainttypemodel = new ComplaintSubmitModel();
        complainttypemodel.complaintName = selectedSubCategory.complaintName;
        complainttypemodel.complaintTypeId = selectedSubCategory.complaintTypeId;
        complainttypemodel.parentComplaintTypeId = selectedSubCategory.parentComplaintTypeId;
        complainttypemodel.complaintShortName = selectedCategory.complaintShortName;
        complainttypemodel.displayNameEnglish = selectedSubCategory.displayNameEnglish;
        obj.complainttypemodel = complainttypemodel;
        CustomerDetailsResponseData customerDetails = TelrarexBaseFragment.customerDetails;
        obj.knumber = customerDetails.consumerno;
        obj.mobileno = customerDetails.mobileno;
        obj.message = complaintDescription;
        if (selectedImage != null) {
            obj.fileObject = imageBase64;
            // Format is "<epoch seconds>-<type id>-<consumer no>.<ext>". For type id 12, consumer
            // 345 and imagePath ".../a.png", this gives "S-12-345.png", where S is the current
            // seconds.
            obj.supportingdocpath = (System.currentTimeMillis() / 1000) + "-"
                    + selectedSubCategory.complaintTypeId + "-"
                    + TelrarexBaseFragment.customerDetails.consumerno + "."
                    + getFileExtension(imagePath);
        }
        complainSubmitReq.data = obj;
        return complainSubmitReq;
    }

    /**
     * The selections are cleared only after the message is built, so a null or unreadable response
     * leaves the form as it was. The message reads data.get(0); an empty list throws and is only
     * printed, so no dialog appears. "Back" finishes the host activity.
     */
    private final IAnonymousCallback<Void, ComplaintSubmitResponse> submitComplaint = mResponse -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (mResponse != null) {
                    Runnable runnable1 = () -> {
                        getActivity().finish();
                    };
                    // The server's description, then the first complaint number on a new line.
                    String msg = mResponse.dataResponse.getDescription() + "\nYour complaint number is "
                            + mResponse.data.get(0).complaintNumber;
                    categoryInput.setText("");
                    subCategoryInput.setText("");
                    selectedCategory = null;
                    selectedSubCategory = null;
                    Components.showAlertDialog(getContext(), msg, "Back", "",
                            false, false, runnable1, () -> {

                            }, false, null);
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Only a successful gallery pick with a non-null intent is handled. A cancelled pick keeps any
     * earlier attachment, and a new pick replaces it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Resolve the file path of the selected image
            imagePath = getImagePath(data.getData());
            // decodeFile returns null for an unreadable file. Then no attachment is sent and the
            // file name row is hidden.
            selectedImage = BitmapFactory.decodeFile(imagePath);
            if (selectedImage != null) {
                // The Base64 text is built once here, not at submit time.
                imageBase64 = bitmapToBase64(selectedImage);
                fileNameLayout.setVisibility(View.VISIBLE);
                String imageName = getFileName(imagePath);
                imageNameView.setText(imageName);
            } else {
                fileNameLayout.setVisibility(View.GONE);
            }

        }
    }

    public RegisterComplaintFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the MediaStore DATA column from the first row. A null cursor or null value gives "".
     */
    private String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String imagePath = cursor.getString(columnIndex);
            cursor.close();
            return imagePath != null ? imagePath : "";
        }

        return "";
    }

    /**
     * No arguments are set, since the fragment reads everything from customerDetails and the
     * server.
     */
    public static RegisterComplaintFragment newInstance() {
        RegisterComplaintFragment fragment = new RegisterComplaintFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_complain, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_title_register_complaint);
        // Reset before the top-level request so its reply fills the category dropdown. The flag is
        // a field and can still be true from a pick made in an earlier view.
        isLoadingSubCategories = false;
        getComplaintCategory(CATEGORY);

        ((EditText) view.findViewById(R.id.consumerno)).setText(customerDetails.consumerno);
        ((EditText) view.findViewById(R.id.mobile_number)).setText(customerDetails.mobileno);
        ((EditText) view.findViewById(R.id.mobile_number)).setText(customerDetails.mobileno);
        EditText description = view.findViewById(R.id.description);
        descriptionLayout = view.findViewById(R.id.description_layout);
        subCategoryLayout = view.findViewById(R.id.subcategory_layout);
        categoryLayout = view.findViewById(R.id.category_layout);
        fileNameLayout = view.findViewById(R.id.file_name_layout);
        imageNameView = view.findViewById(R.id.image_name);
        crossImage = view.findViewById(R.id.cross_image);
        categoryInput = view.findViewById(R.id.category);
        subCategoryInput = view.findViewById(R.id.sub_category);
        subCategoryInput.setEnabled(false);

        // A new category invalidates the old subcategory, so the selection and text are cleared
        // before the children are requested. The flag is set first so their reply goes to the
        // subcategory dropdown.
        categoryInput.setOnItemClickListener(((adapterView, view1, position, id) -> {
            isLoadingSubCategories = true;
            subCategoryInput.setEnabled(true);
            categoryLayout.setError(null);
            selectedSubCategory = null;
            // Passing false clears the text without filtering, so no suggestion popup opens.
            subCategoryInput.setText("", false);
            if (mainCategoryData != null) {
                selectedCategory = mainCategoryData.get(position);
                getComplaintCategory(mainCategoryData.get(position).complaintTypeId);

            }

        }));
        // Uses the item position against subCategoryData. A pick made before the list has loaded
        // is ignored.
        subCategoryInput.setOnItemClickListener((adapterView, view12, position, l) -> {
            if (subCategoryData != null) {
                subCategoryLayout.setError(null);
                selectedSubCategory = subCategoryData.get(position);
            }
        });
        // The checks run in order, and only the first failing field gets an error. The description
        // error is cleared on every press, while the other two are cleared by their dropdown
        // picks.
        view.findViewById(R.id.btn_submit).setOnClickListener(e -> {
            descriptionLayout.setError(null);
            if (selectedCategory == null) {
                categoryLayout.setError("Please select category");
            } else if (selectedSubCategory == null) {
                subCategoryLayout.setError("Please select subcategory");
            } else if (description.getText().toString().isEmpty()) {
                descriptionLayout.setError("Please enter short description");
            } else {
                AppController.submitComplaint(getActivity(), submitComplaint(description.getText().toString()), submitComplaint);
            }
        });
        // Check if the READ_EXTERNAL_STORAGE permission is already available.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not available, request it.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
        // The picker opens only after a subcategory is chosen. Its result comes back in
        // onActivityResult with PICK_IMAGE_REQUEST_CODE.
        view.findViewById(R.id.select_image).setOnClickListener(v -> {
            if (selectedSubCategory != null) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            } else
                Toast.makeText(getContext(), "Please select the category first.", Toast.LENGTH_SHORT).show();
        });
        // Clears all attachment state and hides the row, so the next submit sends no file.
        crossImage.setOnClickListener(view1 -> {
            imageNameView.setText("");
            fileNameLayout.setVisibility(View.GONE);
            selectedImage = null;
            imageBase64 = "";
            imagePath = "";
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
