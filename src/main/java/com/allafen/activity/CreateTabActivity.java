/*
 * Hosts four fragment pages with round tab buttons and a title, and also receives gallery and
 * camera image results meant for AudioFragment. onCreate builds the pages, opens on Record, or on
 * Audio Archive when the intent asks for it, and then wires the buttons and the page callback. A
 * gallery pick is turned into a file path through MediaStore. A camera shot is read from the
 * static mPhotoFile, so whatever starts the capture must set mPhotoFile and mCameraImgPath before
 * the result comes back.
 */
package com.allafen.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.allafen.R;
import id.zelory.compressor.Compressor;
import com.allafen.Utility.Preferences;
import com.allafen.adaptor.CreatePagerAdapter;
import com.allafen.fragment.AudioArchiveFragment;
import com.allafen.fragment.AudioFragment;
import com.allafen.fragment.ProposeFragment;
import com.allafen.fragment.RecordFragment;

import java.io.File;
import java.io.IOException;

/**
 * Hosts four fragment pages in a ViewPager2 with round tab buttons above them. Button clicks and
 * page swipes both go through the set*TabLayout methods, so the highlight, the size, the title and
 * the page change together.
 */
public class CreateTabActivity extends AppCompatActivity {

    /**
     * Request code for a gallery pick; onActivityResult only acts on it with RESULT_OK, so a
     * cancelled pick does nothing and shows no toast.
     */
    public static final int REQUEST_IMAGE = 102;
    public static final int REQUEST_IMAGE_CPATURE = 101;
    /**
     * Static, so it is shared by every instance of this screen and outlives any one of them; this
     * class only checks it against null and never reads its text.
     */
    public static String mCameraImgPath;
    /**
     * Also static; the camera branch compresses this file and then replaces the field with the
     * compressed copy.
     */
    public static File mPhotoFile;
    CreateTabActivity activity;
    RelativeLayout rel_audio, rel_record, rel_propose, rel_audio_archive;
    TextView tv_back, tv_title;
    /**
     * Created once per screen in onCreate and used only for the camera result.
     */
    Compressor mCompressor;
    private Context mContext;
    private ViewPager2 viewPager;
    private CreatePagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tab);
        getSupportActionBar().hide();

        activity = this;
        mContext = this;
        Preferences.isPlay = false;
        rel_audio = (RelativeLayout) findViewById(R.id.rel_audio);
        rel_record = (RelativeLayout) findViewById(R.id.rel_record);
        rel_propose = (RelativeLayout) findViewById(R.id.rel_propose);
        rel_audio_archive = (RelativeLayout) findViewById(R.id.rel_audio_archive);
        viewPager = findViewById(R.id.dashboardPager);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        mCompressor = new Compressor(this);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Pages are indexed in the order they are added, and the indices passed to setCurrentItem
        // in the four set methods must follow it; reordering these calls without changing those
        // indices would highlight one tab while showing another tab's page.
        mAdapter = new CreatePagerAdapter(this);
        mAdapter.addFragment(new AudioFragment());
        mAdapter.addFragment(new RecordFragment());
        mAdapter.addFragment(new AudioArchiveFragment());
        mAdapter.addFragment(new ProposeFragment());
        viewPager.setAdapter(mAdapter);

        // Record is the starting page. The page callback is not registered yet, so this call
        // updates the buttons and title directly rather than through onPageSelected.
        setRecordTabLayout();

        // A button click calls setCurrentItem, which can fire onPageSelected and so run the same
        // set method a second time; that only repeats the same backgrounds, sizes, page and title.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions follow the addFragment order: 0 is AudioFragment, 1 is RecordFragment,
                // 2 is AudioArchiveFragment and 3 is ProposeFragment.
                if (position == 0) {
                    setAudioTabLayout();
                } else if (position == 1) {
                    setRecordTabLayout();
                } else if (position == 2) {
                    setAudioArchiveTabLayout();
                } else if (position == 3) {
                    setProposeTabLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        rel_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAudioTabLayout();
            }
        });

        rel_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRecordTabLayout();
            }
        });

        rel_propose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setProposeTabLayout();
            }
        });

        rel_audio_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAudioArchiveTabLayout();
            }
        });

        // Runs after the default Record call, so a caller passing isFromRecordingTab as true opens
        // the screen on Audio Archive instead; a missing extra reads as false.
        if (getIntent().getBooleanExtra("isFromRecordingTab", false))
            setAudioArchiveTabLayout();
    }

    /**
     * Grows a tab button to a square of the dimen_60 size. getDimension gives pixels as a float,
     * so a value of 157.5 becomes 158 after rounding.
     */
    public void zoomInAniamtion(RelativeLayout layout) {

        int scale = Math.round(getResources().getDimension(R.dimen.dimen_60));//doesn't alter margins or padding

        // The transition has to begin before the layout params change, so that ChangeBounds
        // records the old bounds and animates to the new ones on the next layout pass; begun after
        // the change, the button would jump to its new size.
        TransitionManager.beginDelayedTransition(layout,
                new TransitionSet().addTransition(new ChangeBounds()));

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = scale;
        params.width = scale;
        layout.setLayoutParams(params);

    }

    /**
     * Same as zoomInAniamtion but shrinks the button to the dimen_50 square, the size of a tab
     * that is not selected.
     */
    public void zoomOutAniamtion(RelativeLayout layout) {

        int scale = Math.round(getResources().getDimension(R.dimen.dimen_50));//doesn't alter margins or padding

        TransitionManager.beginDelayedTransition(layout,
                new TransitionSet().addTransition(new ChangeBounds()));

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = scale;
        params.width = scale;
        layout.setLayoutParams(params);
    }

    /**
     * Selects page 0: the audio button turns primary and grows, and the other three turn grey and
     * shrink. The other three set methods follow the same pattern for their own button, page index
     * and title.
     */
    public void setAudioTabLayout() {
        rel_audio.setBackground(getResources().getDrawable(R.drawable.round_circle_primary));
        rel_record.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_audio_archive.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_propose.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));

        zoomInAniamtion(rel_audio);
        zoomOutAniamtion(rel_record);
        zoomOutAniamtion(rel_audio_archive);
        zoomOutAniamtion(rel_propose);

        viewPager.setCurrentItem(0);
        tv_title.setText("Audio Message");
    }

    public void setRecordTabLayout() {
        rel_audio.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_record.setBackground(getResources().getDrawable(R.drawable.round_circle_primary));
        rel_audio_archive.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_propose.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));

        zoomInAniamtion(rel_record);
        zoomOutAniamtion(rel_audio);
        zoomOutAniamtion(rel_audio_archive);
        zoomOutAniamtion(rel_propose);

        viewPager.setCurrentItem(1);
        tv_title.setText("Record Podcast");
    }

    public void setProposeTabLayout() {
        rel_audio.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_record.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_propose.setBackground(getResources().getDrawable(R.drawable.round_circle_primary));
        rel_audio_archive.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));

        zoomInAniamtion(rel_propose);
        zoomOutAniamtion(rel_audio);
        zoomOutAniamtion(rel_record);
        zoomOutAniamtion(rel_audio_archive);

        viewPager.setCurrentItem(3);
        tv_title.setText("Propose a Podcast");
    }

    public void setAudioArchiveTabLayout() {
        rel_audio.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_record.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));
        rel_audio_archive.setBackground(getResources().getDrawable(R.drawable.round_circle_primary));
        rel_propose.setBackground(getResources().getDrawable(R.drawable.round_circle_grey));

        zoomInAniamtion(rel_audio_archive);
        zoomOutAniamtion(rel_audio);
        zoomOutAniamtion(rel_record);
        zoomOutAniamtion(rel_propose);

        viewPager.setCurrentItem(2);
        tv_title.setText("Audio Archive");
    }

    /**
     * Acts only on the two request codes defined above and only with RESULT_OK; any other code or
     * result does nothing beyond the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //image result
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The lookup, parsing and handing the Uri to the fragment all fall back to the toast
            // when they fail.
            try {
                // The path comes from MediaStore's DATA column, and Uri.parse on a plain file path
                // gives a Uri that has a path but no scheme.
                String realPath = getRealPathFromUri(data.getData());
                Uri uri = Uri.parse(realPath);
                AudioFragment.getInstance().setImageFromActivity(uri);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.somethingwent, Toast.LENGTH_SHORT).show();
            }
        }

        //camera image result
        if (requestCode == REQUEST_IMAGE_CPATURE && resultCode == RESULT_OK) {
            try {
                // A null path means no capture was set up, so the toast is shown and mPhotoFile is
                // left as it is.
                if (mCameraImgPath != null) {
                    try {
                        // The compressed file replaces mPhotoFile, so later reads get the
                        // compressed copy. An IOException is logged and shown as a toast.
                        mPhotoFile = mCompressor.compressToFile(mPhotoFile);
                        Uri uri = Uri.fromFile(mPhotoFile);
                        AudioFragment.getInstance().setImageFromActivity(uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.somethingwent, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, R.string.somethingwent, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.somethingwent, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //get uri path
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
