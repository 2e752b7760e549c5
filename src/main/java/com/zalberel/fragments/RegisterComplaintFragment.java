/*
 * Runs the complaint registration form: the user picks a main category, then one of its
 * subcategories, optionally attaches a gallery image and enters a description, and the complaint
 * is sent. Both category lists come from the same request and the same callback, getCategory, and
 * the mainCategorySelected flag decides at reply time which dropdown a reply fills. The
 * selections, the picked image and its Base64 text are kept in fields and read by the submit
 * button. submitComplaint(String) combines them with the stored customer details into a request,
 * and the submitComplaint callback shows the outcome in a dialog whose confirmation closes the
 * host activity.
 */
package com.zalberel.fragments;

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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zalberel.R;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.Category;
import com.zalberel.webAPI.model.ComplainSubmitInfoReq;
import com.zalberel.webAPI.model.ComplainSubmitReq;
import com.zalberel.webAPI.model.ComplaintCategoryDataRequest;
import com.zalberel.webAPI.model.ComplaintCategoryRequest;
import com.zalberel.webAPI.model.ComplaintCategoryResponse;
import com.zalberel.webAPI.model.ComplaintModel;
import com.zalberel.webAPI.model.ComplaintSubmitModel;
import com.zalberel.webAPI.model.ComplaintSubmitResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegisterComplaintFragment extends TelrarexBaseFragment {
    /**
     * Request code sent with the storage permission request in onViewCreated.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Marks the gallery pick; onActivityResult ignores results that carry any other code.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final int  CATEGORY = 0;
    AutoCompleteTextView categoryInput;
    AutoCompleteTextView subCategoryInput;
    TextInputLayout descriptionLayout;
    TextInputLayout subCategoryLayout;
    TextInputLayout categoryLayout;
    LinearLayout fileNameLayout;
    TextView imageNameView;
    ImageView crossImageView;
    /**
     * A non-null value is the only condition for sending an attachment with the complaint. A
     * failed decode sets it to null, and so does the cross button.
     */
    private Bitmap selectedImage;
    /**
     * These hold the lists from the latest replies. Each dropdown adapter is built from the same
     * list in the same order, so a click position indexes straight into them.
     */
    private ArrayList<Category> mainCategoryData = null;
    private ArrayList<Category> subCategoryData = null;
    Category selectedMainCategory;
    Category  selectedSubCategory;

    /**
     * Holds the Base64 JPEG of selectedImage. It is sent only while selectedImage is non-null.
     */
    String  imageBase64 = "";
    /**
     * Path of the picked file. Its extension names the uploaded document, and its last segment is
     * shown to the user.
     */
    String imagePath = "";

    /**
     * false sends the next category reply to the main dropdown, and true sends it to the
     * subcategory dropdown.
     */
    boolean mainCategorySelected;

    /**
     * Re-encodes at JPEG quality 100 whatever the source format was. Base64.DEFAULT inserts line
     * breaks in the output.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
    /**
     * Nests the id as data.complainttypemodel.parentcomplainttypeid. Id 0 asks for the top-level
     * list, and a main category's complaintTypeId asks for its children.
     */
    private ComplaintCategoryRequest getCategoryRequest(int parentcomplainttypeid) {
        ComplaintCategoryRequest data = new ComplaintCategoryRequest();
        ComplaintModel complaintModelData = new ComplaintModel();
        ComplaintCategoryDataRequest categoryDataRequest = new ComplaintCategoryDataRequest();
        categoryDataRequest.parentcomplainttypeid = parentcomplainttypeid;
        complaintModelData.complainttypemodel = categoryDataRequest;
        data.data = complaintModelData;
        return data;
    }

    /**
     * The reply arrives later in getCategory, so mainCategorySelected must already hold the right
     * value when this is called.
     */
    private void  getComplaintCategory(int parentComplaintTypeId) {
        AppController.getComplaintCategory(getActivity(), getCategoryRequest(parentComplaintTypeId), getCategory);
    }

    public RegisterComplaintFragment() {
    }

    /**
     * Returns the text after the last dot, for example "/x/photo.jpg" gives "jpg". A path with no
     * dot gives "".
     */
    private String getFileExtension(String path) {
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex != -1) {
            return path.substring(dotIndex + 1);
        }
        return "";
    }

    /**
     * Returns the last path segment, for example "/DCIM/photo.jpg" gives "photo.jpg".
     */
    private String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }


    /**
     * Reads the MediaStore DATA column for the picked URI. If the resolver returns no cursor or no
     * path, the result is "".
     */
    private String getImagePath(Uri uri) {
        String imagePath = "";
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex != -1 && cursor.moveToFirst()) {
                    imagePath = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return imagePath != null ? imagePath : "";
    }

    public static RegisterComplaintFragment newInstance() {
        RegisterComplaintFragment fragment = new RegisterComplaintFragment();
        return fragment;
    }


    /**
     * Needs both selections to be non-null, which the submit button checks first. The subcategory
     * supplies the name, both ids and the English name, while the main category supplies only the
     * short name.
     */
    private ComplainSubmitReq submitComplaint(String desc){
        ComplainSubmitReq data =  new ComplainSubmitReq();
        ComplainSubmitInfoReq complainSubmitInfo = new ComplainSubmitInfoReq();
        ComplaintSubmitModel complaintModel = new ComplaintSubmitModel();
        complaintModel.complaintName = selectedSubCategory.complaintName;
        complaintModel.complaintTypeId = selectedSubCategory.complaintTypeId;
        complaintModel.parentComplaintTypeId = selectedSubCategory.parentComplaintTypeId;
        complaintModel.complaintShortName = selectedMainCategory.complaintShortName;
        complaintModel.displayNameEnglish = selectedSubCategory.displayNameEnglish;
        complainSubmitInfo.complainttypemodel = complaintModel;
        complainSubmitInfo.knumber =  getCustomerDetails().consumerno;
        complainSubmitInfo.mobileno =  getCustomerDetails().mobileno;
        complainSubmitInfo.message =  desc;
        if(selectedImage != null) {
            complainSubmitInfo.fileObject = imageBase64;
            // <seconds>-<complaint type id>-<consumer number>.<extension>
            complainSubmitInfo.supportingdocpath =  System.currentTimeMillis() / 1000L+"-"+selectedSubCategory.complaintTypeId + "-" +getCustomerDetails().consumerno+ "." + getFileExtension(imagePath);
        }
        data.data = complainSubmitInfo;;
        return data;
    }
    ;
    /**
     * Network availability is checked when the reply arrives. Any exception is printed and
     * swallowed, which leaves the dropdowns unchanged.
     */
    private final TelrarexAnonymousCallback<Void, ComplaintCategoryResponse> getCategory = result -> {
        try{
            if(TelrarexUtils.isNetworkAvailable(getContext())) {
                // A null or empty list changes nothing, so the subcategory field stays as it was,
                // disabled on first load.
                if(result.data != null && result.data.size() > 0) {
                    if(!mainCategorySelected){
                        mainCategoryData = result.data;
                        List<String> mainCategory = new ArrayList<>();
                        for (Category category : result.data){
                            mainCategory.add(category.displayNameEnglish);
                        }
                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(
                                getContext(),
                                R.layout.dropdown_item,
                                mainCategory
                        );
                        categoryInput.setAdapter(categoryAdapter);
                    } else  {
                        // The subcategory field is enabled only once a subcategory list has
                        // arrived.
                        subCategoryInput.setEnabled(true);
                        subCategoryInput.setText("");
                        // The previous subcategory is dropped so that one belonging to an earlier
                        // main category can't be submitted with the new one.
                        selectedSubCategory = null;
                        subCategoryData = result.data;
                        List<String> subMainCategory = new ArrayList<>();
                        for (Category category : result.data){
                            subMainCategory.add(category.displayNameEnglish);
                        }
                        ArrayAdapter<String> subcategoryAdapter = new ArrayAdapter<>(
                                getContext(),
                                R.layout.dropdown_item,
                                subMainCategory
                        );
                        subCategoryInput.setAdapter(subcategoryAdapter);
                    }

                }

            } else {
                Components.showSimpleAlertDialog(getActivity(),getString(R.string.noInternet), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    };

    /**
     * Clears the selections once the message is built, before the dialog is shown. Confirming the
     * dialog finishes the host activity. If data is empty, get(0) throws, the exception is printed,
     * no dialog appears and the form keeps its selections.
     */
    private final TelrarexAnonymousCallback<Void, ComplaintSubmitResponse> submitComplaint = result -> {
        try{
            if(TelrarexUtils.isNetworkAvailable(getContext())) {
                // A null result shows nothing and leaves the form unchanged.
                if(result != null) {
                    Runnable r = () -> getActivity().finish();
                    String str = result.dataResponse.getDescription() + "\n" + "Your complaint number is " + result.data.get(0).complaintNumber;
                    categoryInput.setText("");
                    subCategoryInput.setText("");
                    selectedMainCategory = null;
                    selectedSubCategory = null;
                    Components.showAlertDialog(getContext(), str, false, r);
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_complain, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.menu_title_register_complaint);
        // Parent id 0 loads the main category list. mainCategorySelected is set back to false
        // here, so the reply fills categoryInput.
        mainCategorySelected = false;
        getComplaintCategory(0);

        // Both fields are filled from the customer details cached by the base class.
        EditText  kaccountno =  (EditText) view.findViewById(R.id.consumerno);
        kaccountno.setText(getCustomerDetails().consumerno);
        EditText mobile_number_view = (EditText) view.findViewById(R.id.mobile_number);
        mobile_number_view.setText( getCustomerDetails().mobileno);
        mobile_number_view.setText( getCustomerDetails().mobileno);
        EditText description = (EditText) view.findViewById(R.id.description);
        descriptionLayout =  view.findViewById(R.id.description_layout);
        subCategoryLayout = view.findViewById(R.id.subcategory_layout);
        categoryLayout = view.findViewById(R.id.category_layout);
        fileNameLayout = view.findViewById(R.id.file_name_layout);
        imageNameView = view.findViewById(R.id.image_name);
        crossImageView = view.findViewById(R.id.cross_image);
        categoryInput = (AutoCompleteTextView) view.findViewById(R.id.category);
        subCategoryInput = (AutoCompleteTextView) view.findViewById(R.id.sub_category);
        // Stays disabled until getCategory receives the first subcategory reply.
        subCategoryInput.setEnabled(false);
        categoryInput.setOnItemClickListener((parent,  clickView,  position, id) -> {
            // Must be set before the request so the reply is routed to the subcategory branch.
            mainCategorySelected = true;
            categoryLayout.setError(null);
            if(mainCategoryData != null) {
                // The old subcategory stays selected until the reply for this category arrives and
                // clears it.
                selectedMainCategory = mainCategoryData.get(position);
                getComplaintCategory(mainCategoryData.get(position).complaintTypeId);
            }
        });
        subCategoryInput.setOnItemClickListener((parent,  clickView,  position, id) ->
        {
            if(subCategoryData != null) {
                subCategoryLayout.setError(null);
                selectedSubCategory = subCategoryData.get(position);
            }
        });

        // Checks run in order, and only the first failure is flagged. Only the description error
        // is cleared on each tap; the category errors clear when an item is picked.
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            descriptionLayout.setError(null);
            if(selectedMainCategory == null){
                categoryLayout.setError("Please select category");
            } else if (selectedSubCategory == null) {
                subCategoryLayout.setError("Please select subcategory");
            } else if(description.getText().toString().isEmpty()){
                descriptionLayout.setError("Please enter short description");
            } else {
                // The method call builds the request and the field of the same name is the reply
                // callback; Java tells them apart by call versus field use.
                AppController.submitComplaint(getActivity(), submitComplaint(description.getText().toString()), submitComplaint);
            }
        });
        // The request is fired without waiting for the answer, and setup goes on.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
        view.findViewById(R.id.select_image).setOnClickListener(v -> {
            // Picking an image is allowed only after a subcategory is chosen.
            if(selectedSubCategory != null) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            } else {
                Toast.makeText(getContext(), "Please select the category first.", Toast.LENGTH_SHORT).show();
            }

        });

        // Removes the attachment, so the next request carries no file.
        crossImageView.setOnClickListener(v -> {
            imageNameView.setText("");
            fileNameLayout.setVisibility(View.GONE);
            selectedImage = null;
            imageBase64 = "";
            imagePath = "";

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code leaves the current attachment state as it is.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // When the path is "", BitmapFactory.decodeFile returns null, which leads to the
            // hidden row below.
            imagePath = getImagePath(uri);
            // If decoding fails, selectedImage is null, no attachment is sent and the file name
            // row is hidden.
            selectedImage = BitmapFactory.decodeFile(imagePath);
            if(selectedImage != null){
                // The bitmap is kept at full size in memory until it is cleared or replaced.
                imageBase64 = bitmapToBase64(selectedImage);
                fileNameLayout.setVisibility(View.VISIBLE);
                String fileName =getFileName(imagePath);
                imageNameView.setText(fileName);
            } else {
                fileNameLayout.setVisibility(View.GONE);
            }

        }
    }
}
