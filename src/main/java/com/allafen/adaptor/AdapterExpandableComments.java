/*
 * Shows comments as expandable groups with their replies as children, and plays a comment's audio
 * clip through one MediaPlayer shared by every row. Playback state is kept on the CommentData
 * items as play and playing flags. The play, pause, prepared and completion handlers set these
 * flags and call notifyDataSetChanged, and getGroupView draws the buttons from them. A Handler
 * runnable moves the tapped row's seekbar once a second. Both row kinds color words starting with
 * + or @, show a formatted date and a letter avatar, and send delete and reply taps to the hosting
 * ActivityCommentList.
 */
package com.allafen.adaptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.allafen.R;
import com.allafen.Utility.SessionManager;
import com.allafen.activity.ActivityCommentList;
import com.allafen.modal.CommentData;
import com.allafen.model.remote.AuthHeader;
import com.allafen.modal.ReplyToComment;
import com.allafen.model.remote.UserDataResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterExpandableComments extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<CommentData> listDataHeader;
    /**
     * Session header read once at construction; its uid is compared with each comment's and
     * reply's email to decide who sees the delete icon.
     */
    AuthHeader headerAuth;
    /**
     * Tied to the looper of the thread that builds the adapter; it carries the seekbar ticks, and
     * clearing it with null stops them all.
     */
    Handler myHandler = new Handler();
    /**
     * Rebuilt on each play tap; once posted it reposts itself every second until the handler is
     * cleared.
     */
    Runnable mUpdateSong;
    /**
     * One player for all rows. Switching rows or finishing a clip releases it and stores a new
     * idle one here, so the handlers read this field at call time instead of keeping the old
     * instance.
     */
    private MediaPlayer mediaPlayer;

    public AdapterExpandableComments(Context context, ArrayList<CommentData> list) {
        this.context = context;
        this.listDataHeader = list;
        headerAuth = new SessionManager().getHeader(context);
        // Starts idle so the first play tap can set a data source without releasing anything.
        mediaPlayer = new MediaPlayer();

    }

    /** Stops the comments' audio and its progress ticks, for good; the screen calls it as it drops this adapter. */
    public void release() {
        myHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    @Override
    public int getGroupCount() {
        return listDataHeader == null ? 0 : listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A comment with a null reply list has no children.
        return listDataHeader.get(i).getCommentReplies() == null ? 0 : listDataHeader.get(i).getCommentReplies().size();
    }

    @Override
    public CommentData getGroup(int i) {
        return listDataHeader.get(i);
    }

    @Override
    public ReplyToComment getChild(int i, int i1) {
        return listDataHeader.get(i).getCommentReplies().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions; hasStableIds false tells the list they may change when the data
        // does.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // No holder is kept, so every child view is found again on each call, whether the row view
        // is new or reused.
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_comment, null);
        }

        CommentData comment = getGroup(groupPosition);
        TextView tvEmail = view.findViewById(R.id.tv_comment_email);
        TextView tvReply = view.findViewById(R.id.tvReply);
        TextView tvTime = view.findViewById(R.id.tv_comment_time);
        TextView tvDateTime = view.findViewById(R.id.tvDateTime);
        TextView tvCommentText = view.findViewById(R.id.tv_comment_text);
        ImageView imgCommentIcon = view.findViewById(R.id.imgComment);
        ProgressBar pd_loading_delete_comment = view.findViewById(R.id.pd_loading_delete_comment);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        LinearLayout llAudio = view.findViewById(R.id.llAudio);
        ImageView imgPlay = view.findViewById(R.id.imgPlay);
        ImageView imgPause = view.findViewById(R.id.imgPause);
        SeekBar seekbar = view.findViewById(R.id.seekbar);
        ProgressBar pLoading = view.findViewById(R.id.pLoading);

        // Audio controls show only when the comment has an audio object with a URL.
        if (comment.getAudio_comment() != null) {
            if (comment.getAudio_comment().getUrl() != null) {
                llAudio.setVisibility(View.VISIBLE);
            } else {
                llAudio.setVisibility(View.GONE);
            }
        } else {
            llAudio.setVisibility(View.GONE);
        }


        // The play flag picks the button: pause while the row is flagged, play otherwise.
        if (comment.getPlay()) {
            imgPlay.setVisibility(View.GONE);
            imgPause.setVisibility(View.VISIBLE);
        } else {
            imgPlay.setVisibility(View.VISIBLE);
            imgPause.setVisibility(View.GONE);
        }


        // Only rows not flagged playing go back to zero; the playing row, paused or not, keeps its
        // position.
        if (!comment.getPlaying()) {
            seekbar.setProgress(0);
        }

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // A row not flagged playing starts a new clip, and the row the pause handler
                    // left flagged playing takes the else branch and resumes. Example: play row 2,
                    // pause it, then tap play on row 2, and it resumes. Tap play on row 5 instead,
                    // and row 2 is still flagged, so the loop below finds it and the player is
                    // swapped.
                    if (mediaPlayer == null || !listDataHeader.get(groupPosition).getPlaying()) {
                        imgPlay.setVisibility(View.GONE);
                        pLoading.setVisibility(View.VISIBLE);
                        Boolean mplaying = false;
                        // Any row flagged play or playing means the shared player already has a
                        // data source. It is released and replaced, so setDataSource gets an idle
                        // player and the old progress ticks stop.
                        for (int i = 0; i < listDataHeader.size(); i++) {
                            if (listDataHeader.get(i).getPlay() || listDataHeader.get(i).getPlaying()) {
                                mplaying = true;
                                break;
                            }
                        }

                        if (mplaying) {
                            mediaPlayer.release();
                            myHandler.removeCallbacksAndMessages(null);
                            mediaPlayer = new MediaPlayer();
                        }
                        // setDataSource needs an idle player; on failure the catch below restores
                        // the play button.
                        mediaPlayer.setDataSource(comment.getAudio_comment().getUrl().toString());
                        // The prepared listener is set right after prepareAsync; its callback
                        // arrives through the looper, after this click handler has finished.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                pLoading.setVisibility(View.GONE);
                                mediaPlayer.start();
                                int max = mediaPlayer.getDuration();
                                // Max is in whole seconds, which matches the tick's position /
                                // 1000; a 95,400 ms clip gives 95.
                                seekbar.setMax(max / 1000);
                                // mUpdateSong is assigned at the end of this click handler, before
                                // onPrepared can run, so the tick posted here is this tap's
                                // runnable.
                                myHandler.postDelayed(mUpdateSong, 1000);

                                Boolean mplaying = false;

                                // All rows are cleared and then only this row is flagged, so at
                                // most one row shows the pause button after the redraw.
                                for (int i = 0; i < listDataHeader.size(); i++) {
                                    listDataHeader.get(i).setPlay(mplaying);
                                    listDataHeader.get(i).setPlaying(mplaying);
                                }
                                listDataHeader.get(groupPosition).setPlay(true);
                                listDataHeader.get(groupPosition).setPlaying(true);
                                notifyDataSetChanged();
                            }
                        });


                    } else {

                        // Resumes the paused clip from where pause left it, then flags only this
                        // row.
                        mediaPlayer.start();
                        for (int i = 0; i < listDataHeader.size(); i++) {
                            listDataHeader.get(i).setPlay(false);
                            listDataHeader.get(i).setPlaying(false);
                        }
                        listDataHeader.get(groupPosition).setPlay(true);
                        listDataHeader.get(groupPosition).setPlaying(true);
                        notifyDataSetChanged();
                    }
                    // Set on whichever player is current after either branch. On completion every
                    // flag and this seekbar are reset, the ticks stop, and the finished player is
                    // released and replaced, so the next tap prepares from the start.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Boolean mplaying = false;

                            for (int i = 0; i < listDataHeader.size(); i++) {
                                listDataHeader.get(i).setPlay(mplaying);
                                listDataHeader.get(i).setPlaying(mplaying);
                            }
                            seekbar.setProgress(0);
                            notifyDataSetChanged();
                            mediaPlayer.release();
                            myHandler.removeCallbacksAndMessages(null);
                            mediaPlayer = new MediaPlayer();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    pLoading.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                }

                // Each tick reads the mediaPlayer field, so it follows a replaced player. It
                // writes the position in whole seconds and reposts itself one second later.
                mUpdateSong = new Runnable() {
                    public void run() {
                        long startTime = mediaPlayer.getCurrentPosition();
                        int currentSeconds = (int) (mediaPlayer.getCurrentPosition() / 1000);
                        seekbar.setProgress(currentSeconds);
                        myHandler.postDelayed(this, 1000);
                    }
                };
            }
        });


        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing happens only while a clip is actually playing; otherwise just the
                // buttons swap.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    imgPause.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                } else {
                    imgPause.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                }
                // Clears playing on every row, then sets it back on this row. The next play click
                // then takes the resume branch instead of preparing again. Play flags are cleared
                // so a rebound row shows the play button.
                for (int i = 0; i < listDataHeader.size(); i++) {
                    listDataHeader.get(i).setPlaying(false);
                    listDataHeader.get(i).setPlay(false);
                }

                listDataHeader.get(groupPosition).setPlaying(true);
            }
        });


        tvEmail.setText(comment.getEmail());
        tvTime.setText(comment.getTimeStamp());

        // Null or empty comment text clears the view.
        if (comment.getComment() != null && !comment.getComment().equalsIgnoreCase("")) {
            String value = comment.getComment();
            // Splits on single spaces, wraps every word that starts with + or @ in a colored font
            // tag and puts a space on both sides of each word. Example: "hi @team" builds " hi
            // <font color='#F4B87D'>@team</font> " for Html.fromHtml.
            String[] parts = value.split(" ");
            String html = "";
            for (int i = 0; i < parts.length; i++) {
                String newString = parts[i];
                if (parts[i].startsWith("+")) {
                    newString = newString.replace(parts[i], "<font color='#F4B87D'>" + parts[i] + "</font>");
                } else if (parts[i].startsWith("@")) {
                    newString = newString.replace(parts[i], "<font color='#F4B87D'>" + parts[i] + "</font>");
                }
                html = html + " " + newString + " ";
            }
            tvCommentText.setText(Html.fromHtml(html));
        } else {
            tvCommentText.setText("");
        }
        if (!TextUtils.isEmpty(comment.getCreatedAt())) {
            // Only a createdAt longer than 11 characters is used. Its first 11 characters go to a
            // yyyy-MM-dd parser, which stops after the day and ignores an eleventh character such
            // as a T separator. The result is shown as month abbreviation, day and year; a parse
            // failure leaves the text as it was.
            if (comment.getCreatedAt().length() > 11) {
                String str = comment.getCreatedAt().substring(0, 11);
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

                Date date = null;
                try {
                    date = dt.parse(str);
                    SimpleDateFormat dt1 = new SimpleDateFormat("MMM d, yyyy");
                    tvDateTime.setText(dt1.format(date));

                } catch (ParseException e) {
                }
            }
        }
        ColorGenerator generator = ColorGenerator.MATERIAL; // or use DEFAULT
        // A new random color is drawn on each bind, so a row's avatar color can change whenever
        // the list redraws.
        int color2 = generator.getRandomColor();
        // The avatar letter is the email's first character, so the email must be non-empty here.
        String letter = comment.getEmail().substring(0, 1);
        TextDrawable drawable2 = TextDrawable.builder()
                .buildRound(letter, color2);
        ivImage.setImageDrawable(drawable2);

        // The delete icon shows only on comments whose email equals the session uid.
        if (headerAuth.getUid().equals(comment.getEmail())) {
            imgCommentIcon.setVisibility(View.VISIBLE);
        } else {
            imgCommentIcon.setVisibility(View.GONE);
        }
        imgCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Asks for confirmation first. Delete hands the comment id, this row's spinner and
                // this row's icon to the host activity, and the cast requires the context to be an
                // ActivityCommentList.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("Delete")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((ActivityCommentList) context).deleteComment(comment.getId().toString(), pd_loading_delete_comment, imgCommentIcon);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // Reply asks the host activity to open its comment dialog for this comment's id.
        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ActivityCommentList) context).openCommentDialog(comment.getId());
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Reply rows follow the same steps as comment rows, without audio controls.
        ReplyToComment replyToComment = getChild(groupPosition, childPosition);

        View item = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.item_comment_reply, null);
        }
        TextView tvEmail = item.findViewById(R.id.tv_comment_reply_email);
        TextView tvText = item.findViewById(R.id.tv_comment_reply_text);
        TextView tvDateTime = item.findViewById(R.id.tvDateTimeReply);
        ImageView imgCommentReply = item.findViewById(R.id.imgCommentReply);
        ProgressBar pd_loading_delete = item.findViewById(R.id.pd_loading_delete);
        ImageView ivImage = item.findViewById(R.id.ivImageReply);

        UserDataResponse user = new SessionManager().getUser(context);
        tvEmail.setText(replyToComment.getEmail());


        // Unlike the comment text, reply text is split without a null check, so each reply must
        // have a comment.
        String value = replyToComment.getComment();
        String[] parts = value.split(" ");
        String html = "";


        for (int i = 0; i < parts.length; i++) {

            String newString = parts[i];

            if (parts[i].startsWith("+")) {
                newString = newString.replace(parts[i], "<font color='#F4B87D'>" + parts[i] + "</font>");
            } else if (parts[i].startsWith("@")) {
                newString = newString.replace(parts[i], "<font color='#F4B87D'>" + parts[i] + "</font>");
            }

            html = html + " " + newString + " ";
        }


        tvText.setText(Html.fromHtml(html));


        // The delete icon shows only when the session uid equals this reply's email.
        if (headerAuth.getUid().equals(replyToComment.getEmail())) {
            imgCommentReply.setVisibility(View.VISIBLE);
        } else {
            imgCommentReply.setVisibility(View.GONE);
        }
        ColorGenerator generator = ColorGenerator.MATERIAL; // or use DEFAULT
        int color2 = generator.getRandomColor();
        // Same avatar rules as comment rows: a random color per bind and a non-empty email.
        String letter = replyToComment.getEmail().substring(0, 1);
        TextDrawable drawable2 = TextDrawable.builder()
                .buildRound(letter, color2);
        ivImage.setImageDrawable(drawable2);

        // Same date rule as comment rows: more than 11 characters, parsed from the first 11.
        if (!TextUtils.isEmpty(replyToComment.getCreatedAt())) {
            if (replyToComment.getCreatedAt().length() > 11) {


                String str = replyToComment.getCreatedAt().substring(0, 11);
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = dt.parse(str);
                    SimpleDateFormat dt1 = new SimpleDateFormat("MMM d, yyyy");
                    tvDateTime.setText(dt1.format(date));
                } catch (ParseException e) {
                }
            }
        }


        imgCommentReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirms, then passes the reply id with this row's spinner and icon to the
                // host's deleteReplyComment.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("Delete")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((ActivityCommentList) context).deleteReplyComment(replyToComment.getId().toString(), pd_loading_delete, imgCommentReply);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        return item;
    }


    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Reply rows accept selection.
        return true;
    }
}
