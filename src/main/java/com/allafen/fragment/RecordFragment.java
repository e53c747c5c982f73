/*
 * Shows a screen whose single text view opens AudioTrimmerActivity once both the storage-write and
 * audio-record permissions are held; when either is missing it asks for both, and the permission
 * callback opens the activity if both are granted. The click path passes isFromAudioMessage as
 * false, while the callback path starts the activity with no extras. As in ProposeFragment, a
 * static instance field tracks the resumed fragment and is cleared on destroy only if it still
 * points here.
 */
package com.allafen.fragment;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.allafen.R;
import com.allafen.activity.AudioTrimmerActivity;
import com.allafen.model.remote.AuthHeader;

public class RecordFragment extends Fragment {

    private static final int ADD_AUDIO = 1001;

    private AuthHeader headerAuth;

    /**
     * Set in onResume and cleared in onDestroy only when it still refers to the fragment being
     * destroyed.
     */
    private static RecordFragment instance;

    private static final int REQUEST_ID_PERMISSIONS = 1;

    TextView tv_record_and_send;

    private Context mContext;

    public static RecordFragment newInstance() {

        return new RecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host activity kept for building the launch intent in the click listener.
        mContext = getActivity();
    }

    public RecordFragment() {
        // Required empty public constructor
    }

    public static void setInstance(RecordFragment instance) {
        RecordFragment.instance = instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        ButterKnife.bind(this, view);
        tv_record_and_send = (TextView) view.findViewById(R.id.tv_record_and_send);
        tv_record_and_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions must already be granted to go straight to the trimmer;
                // otherwise the system prompt is shown and the result arrives in
                // onRequestPermissionsResult.
                if (checkStoragePermission()) {
                    Intent editAudio = new Intent(mContext, AudioTrimmerActivity.class);
                    editAudio.putExtra("isFromAudioMessage", false);
                    startActivity(editAudio);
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
        setInstance(this);
    }

    @Override
    public void onDestroy() {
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

    private void requestStoragePermission() {
        // The order here fixes the result order, so grantResults[0] is the storage permission and
        // grantResults[1] the audio one.
        String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};

        requestPermissions(
                PERMISSIONS, REQUEST_ID_PERMISSIONS
        );
    }

    private boolean checkStoragePermission() {

        // Returns true only when both permissions are granted; one alone is not enough.
        if (ActivityCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_PERMISSIONS: {

                // The activity opens only when both entries are granted; a denial of either one
                // leaves the screen as it was with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    Intent editAudio = new Intent(getActivity(), AudioTrimmerActivity.class);
                    startActivity(editAudio);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_AUDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String fileUri = data.getExtras().getString("INTENT_AUDIO_FILE");
            }
        }
    }
}
