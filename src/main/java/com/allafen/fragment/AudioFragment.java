/*
 * Gates the send-message tap behind write-storage and camera permissions, then opens a dialog
 * where the user may attach an image before going on to AudioTrimmerActivity. Image picking is
 * handed off: callCropCamera starts the camera or gallery from the host Activity, so the result
 * arrives there, and the chosen Uri comes back through setImageFromActivity on the fragment
 * reached via the static instance. The chosen image is kept in the public static imageUri1.
 * showImageDialog assigns the dialog's view fields, so it must run before setImageFromActivity.
 * Permission results pick the flow back up: the popup code reopens the dialog and the record code
 * launches the trimmer.
 */
package com.allafen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.allafen.R;
import com.allafen.activity.AudioTrimmerActivity;
import com.allafen.activity.CreateTabActivity;
import com.allafen.model.remote.AuthHeader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Screen behind the send-message control. It opens a dialog that takes an optional image and then
 * launches AudioTrimmerActivity with "isFromAudioMessage" set to true. Its host (CreateTabActivity or
 * CreateTabsActivity) hands it the camera and gallery results of callCropCamera.
 */
public class AudioFragment extends Fragment {

    TextView tv_send_message;
    private Context mContext;
    private static final int ADD_AUDIO = 1001;
    /**
     * Request code for the single RECORD_AUDIO request; onRequestPermissionsResult launches the
     * trimmer when it is granted.
     */
    private static final int REQUEST_ID_PERMISSIONS = 1;
    /**
     * Request code for the storage and camera request made from the send-message tap; a grant
     * reopens the image dialog.
     */
    private static final int REQUEST_ID_PERMISSIONS_POPUP = 22;
    private AuthHeader headerAuth;
    /**
     * Reassigned in both onCreate and onResume and cleared in onDestroy, so it holds the fragment
     * that most recently ran either callback until that fragment is destroyed, and is null until
     * one has.
     */
    private static AudioFragment instance;


    ImageView imgUpdate;
    Button btnSkip, btnProceed;

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    /**
     * Returns whatever the static field holds, which is null before any onCreate or onResume and
     * after the owning fragment is destroyed.
     */
    public static synchronized AudioFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host Activity is captured here, and callCropCamera casts it to Activity so camera
        // and gallery results are delivered to the host rather than to this fragment.
        mContext = getActivity();
        instance = this;
    }

    public static void setInstance(AudioFragment instance) {
        AudioFragment.instance = instance;
    }

    /**
     * isImageDisplay decides whether tapping the image offers removal or a new pick;
     * isDialogDisplay is true from showImageDialog until that dialog is dismissed.
     */
    Boolean isImageDisplay = false, isDialogDisplay = false;
    /**
     * Holds the chosen image Uri, or null when none is chosen; Proceed requires it to be non-null,
     * and Skip and Remove set it back to null.
     */
    public static  Uri imageUri1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_message, container, false);

        tv_send_message = view.findViewById(R.id.tv_send_message);

        tv_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both write storage and camera must be granted; otherwise the three-permission
                // request runs and the grant callback opens the dialog instead of this tap.
                if (checkStoragePermission()) {
                    showImageDialog();
                } else {
                    requestStoragePermission();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setInstance(AudioFragment.this);
    }

    @Override
    public void onDestroy() {
        // Clears the static field only if this fragment still owns it, so a newer fragment that
        // registered itself meanwhile stays reachable.
        if (instance == this) {
            setInstance(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only index 0 is checked because this request code is used for RECORD_AUDIO alone; the
        // launch matches what Skip and Proceed do once permission is held.
        if (requestCode == REQUEST_ID_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent audioTrimmerIntent = new Intent(mContext, AudioTrimmerActivity.class);
            audioTrimmerIntent.putExtra("isFromAudioMessage", true);
            startActivity(audioTrimmerIntent);
        }

        // Checks the first two results, write storage and camera, which is the same pair
        // checkStoragePermission tests; the read-storage result at index 2 is not consulted.
        if (requestCode == REQUEST_ID_PERMISSIONS_POPUP && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showImageDialog();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_AUDIO && resultCode == Activity.RESULT_OK && null != data) {

            data.getExtras().getString("INTENT_AUDIO_FILE");
        }



    }

    /**
     * Precondition: showImageDialog has run on this instance, since it assigns imgUpdate,
     * btnProceed and btnSkip; with an image shown, Skip is swapped for Proceed.
     */
    public void setImageFromActivity(Uri imagePath) {
        imageUri1 = imagePath;
        imgUpdate.setImageURI(imageUri1);
        isImageDisplay = true;
        btnProceed.setVisibility(View.VISIBLE);
        btnSkip.setVisibility(View.GONE);
    }

    public void showImageDialog() {


        Dialog playDialog = new Dialog(mContext, R.style.Theme_Dialog);
        playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // A new dialog starts in pick mode, so a tap on the image opens the chooser; imageUri1 is
        // not changed here.
        isDialogDisplay = true;
        isImageDisplay = false;
        View dialogView = getLayoutInflater().inflate(R.layout.activity_audio_image, null);
        playDialog.setContentView(dialogView);


        TextView imgBack = dialogView.findViewById(R.id.imgBack);
        // These fields are reassigned on each call, so they refer to the most recently built
        // dialog's views.
        imgUpdate = dialogView.findViewById(R.id.imgUpdate);
        btnSkip = dialogView.findViewById(R.id.btnSkip);
        btnProceed = dialogView.findViewById(R.id.btnProceed);


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playDialog.dismiss();
            }
        });


        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip drops any chosen image, then launches the trimmer if RECORD_AUDIO is held;
                // otherwise it requests it and the grant callback does the launch.
                imageUri1 = null;
                if (checkRecordAudioPermission()) {
                    Intent audioTrimmerIntent = new Intent(mContext, AudioTrimmerActivity.class);
                    audioTrimmerIntent.putExtra("isFromAudioMessage", true);
                    startActivity(audioTrimmerIntent);
                } else {
                    requestRecordPermission();
                }
            }
        });


        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no image chosen, Proceed only shows a toast and the dialog stays open.
                if (!(imageUri1 == null)) {
                    if (checkRecordAudioPermission()) {
                        Intent audioTrimmerIntent = new Intent(mContext, AudioTrimmerActivity.class);
                        audioTrimmerIntent.putExtra("isFromAudioMessage", true);
                        startActivity(audioTrimmerIntent);
                    } else {
                        requestRecordPermission();
                    }
                } else {
                    Toast.makeText(mContext, "Please choose image", Toast.LENGTH_SHORT).show();
                }
            }
        });


        imgUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an image shown, the tap offers removal; otherwise it opens the
                // camera/gallery chooser.
                if (isImageDisplay) {
                    showAcceptConfirmPopup();
                } else {
                    callCropCamera();
                }

            }
        });


        playDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogDisplay = false;
            }
        });

        playDialog.show();
    }

    /**
     * Bottom-anchored, undimmed confirmation whose Remove button reverses setImageFromActivity:
     * placeholder icon, pick mode again, and Skip shown in place of Proceed.
     */
    private void showAcceptConfirmPopup() {


        final Dialog dialogInfo = new Dialog(mContext);
        Window window = dialogInfo.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // AND with the inverted flag clears only the dim bit and keeps the other window flags.
        wlp.flags = wlp.flags & (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(wlp);


        dialogInfo.setContentView(R.layout.dialog_remove_image);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialogInfo.setCancelable(true);
        dialogInfo.setCanceledOnTouchOutside(true);


        Button btnCancel = dialogInfo.findViewById(R.id.btnCancel);
        Button btnRemove = dialogInfo.findViewById(R.id.btnRemove);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInfo.dismiss();
            }
        });


        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUri1 = null;
                imgUpdate.setImageDrawable(getResources().getDrawable(R.drawable.addimg_icon));
                isImageDisplay = false;

                dialogInfo.dismiss();
                btnProceed.setVisibility(View.GONE);
                btnSkip.setVisibility(View.VISIBLE);


            }
        });


        dialogInfo.show();

    }

    /**
     * Item 0 captures with the camera into a new file whose File object and absolute path are
     * stored in CreateTabActivity's static mPhotoFile and mCameraImgPath; item 1 opens the gallery
     * picker. Both start from the host Activity with CreateTabActivity's request codes.
     */
    public void callCropCamera() {
        androidx.appcompat.app.AlertDialog.Builder mUploadDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        mUploadDialog.setTitle(mContext.getString(R.string.lbl_set_profile_photo));
        String[] mItems = {
                mContext.getString(R.string.lbl_take_camera_picture),
                mContext.getString(R.string.lbl_choose_from_gallery)
        };

        mUploadDialog.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // If no app handles ACTION_IMAGE_CAPTURE, choosing the camera item does
                        // nothing.
                        if (cameraIntent.resolveActivity(mContext.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            CreateTabActivity.mPhotoFile = null;
                            try {
                                // On IOException mPhotoFile stays null, so the null check below
                                // skips the camera launch.
                                CreateTabActivity.mPhotoFile = createImageFile();
                            } catch (IOException ex) {
                                // Error occurred while creating the File

                                ex.printStackTrace();
                            }
                            // Continue only if the File was successfully created
                            if (CreateTabActivity.mPhotoFile != null) {
                                CreateTabActivity.mCameraImgPath = CreateTabActivity.mPhotoFile.getAbsolutePath();
                                // The file is exposed to the camera app as a content Uri; the
                                // authority string has to match a FileProvider declared for the
                                // app or getUriForFile throws.
                                Uri photoURI = FileProvider.getUriForFile(mContext,
                                        "com.allafen.fileprovider",
                                        CreateTabActivity.mPhotoFile);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                // the hosting activity handles the camera result
                                ((Activity) mContext).startActivityForResult(cameraIntent, CreateTabActivity.REQUEST_IMAGE_CPATURE);
                            }
                        }
                        break;

                    case 1:
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // the hosting activity handles the gallery result
                        ((Activity) mContext).startActivityForResult(galleryIntent,
                                CreateTabActivity.REQUEST_IMAGE);
                        break;
                }
            }
        });
        mUploadDialog.create().show();
    }

    private File createImageFile() throws IOException {
        // The name prefix is "JPEG_", the timestamp and "_"; createTempFile then adds a unique
        // part and ".jpg", so two captures in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external Pictures directory; if it is null, File.createTempFile falls back
        // to the default temporary directory.
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        return image;
    }


    private void requestStoragePermission() {
        // Three permissions are asked for here, while checkStoragePermission tests only write
        // storage and camera.
        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE}, REQUEST_ID_PERMISSIONS_POPUP);
    }

    private void requestRecordPermission() {
        requestPermissions(new String[]{RECORD_AUDIO}, REQUEST_ID_PERMISSIONS);
    }

    private boolean checkRecordAudioPermission() {
        return (ActivityCompat.checkSelfPermission(getContext(), RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

    }

    private boolean checkStoragePermission() {
        return (ActivityCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

}
