package com.allafen.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.allafen.R;
import com.allafen.Utility.PlayerUtils;
import com.allafen.Utility.Preferences;

/**
 * Bottom sheet for playback speed. For an ItemClickListener host it only forwards minus and plus
 * taps, along with the label view; a Listener host (the episode details player, which knows it as
 * PlaybackSpeedDialog) is handed the stepped speed.
 */
public class SetPlaybackActivity extends BottomSheetDialogFragment {

    public static final String TAG = "SetPlayBackActivity";

    private ItemClickListener mListener;

    private Listener speedListener;


    TextView tvSpeedUp;
    ImageView imgMinus,imgPlus,imgCross;

    /** Preferences are read through the sheet's own context, so a sheet that the system restores works too. */
    public static SetPlaybackActivity newInstance(Context context) {
        return new SetPlaybackActivity();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_set_playback_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgMinus = view.findViewById(R.id.imgMinus);
        tvSpeedUp = view.findViewById(R.id.tvSpeedUp);
        imgPlus = view.findViewById(R.id.imgPlus);
        imgCross = view.findViewById(R.id.imgCross);

        // The saved label replaces the layout's default text only when one has been stored.
        if(!Preferences.getData(requireContext(), Preferences.KEY_PLAYBACK_SPEED_TEXT).equals("")){
            tvSpeedUp.setText(Preferences.getData(requireContext(), Preferences.KEY_PLAYBACK_SPEED_TEXT));
        }


        imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current label and the TextView itself so the listener can update the
                // label in place.
                if (speedListener != null) step(false);
                else mListener.onItemClick("minus", tvSpeedUp.getText().toString(),tvSpeedUp);
            }
        });

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speedListener != null) step(true);
                else mListener.onItemClick("plus", tvSpeedUp.getText().toString(),tvSpeedUp);
            }
        });



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            speedListener = (Listener) context;
            return;
        }
        // The host activity must implement ItemClickListener, or attaching throws.
        if (!(context instanceof ItemClickListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement ItemClickListener");
        }
        mListener = (ItemClickListener) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached sheet holds no reference to the activity.
        mListener = null;
        speedListener = null;
    }

    /**
     * For a Listener host: steps the label by 0.1 as the old player does (no step past 0.5x or 2.5x),
     * keeps the label, and hands the new speed to the host.
     */
    private void step(boolean up) {
        String label = tvSpeedUp.getText().length() == 0 ? "1.0x" : tvSpeedUp.getText().toString();
        float speed = up ? PlayerUtils.setPlusPlayBackSpeed(label) : PlayerUtils.setMinusPlayBackSpeed(label);
        if (speed == 0) return;
        String text = up ? PlayerUtils.setPlusPlayBackSpeedTextView(label) : PlayerUtils.setMinusPlayBackSpeedTextView(label);
        Preferences.setData(requireContext(), text, Preferences.KEY_PLAYBACK_SPEED_TEXT);
        tvSpeedUp.setText(text);
        speedListener.onSpeedSelected(speed);
    }

    /** A host that takes the chosen speed itself (the episode details player). */
    public interface Listener {
        void onSpeedSelected(float speed);
    }


    /**
     * item is "minus" or "plus", and text is the label shown at the moment of the tap.
     */
    public interface ItemClickListener {
        void onItemClick(String item, String text, TextView tvSpeedUp);
    }
}
