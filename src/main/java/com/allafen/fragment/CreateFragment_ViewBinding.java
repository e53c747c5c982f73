/*
 * Binds five TextViews from an inflated layout into a CreateFragment's fields and sends clicks on
 * four of them to the fragment's handler methods; unbind later undoes both. The constructor must
 * run first, and unbind may run only once, since it clears target and then throws on a second
 * call.
 */
package com.allafen.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allafen.R;

public class CreateFragment_ViewBinding implements Unbinder {
  private CreateFragment target;

  /**
   * Each view7f09 field keeps one clickable view so unbind can detach its listener; the
   * non-clickable heading has no such field.
   */
  private View view7f0901a3;

  private View view7f0901a1;

  private View view7f0901a4;

  private View view7f0901a2;

  public CreateFragment_ViewBinding(final CreateFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and puts this description into the
    // error message.
    view = Utils.findRequiredView(source, R.id.tv_propose_podcast_heading, "field 'tvProposePodcastHeading' and method 'onClickProposePodcast'");
    target.tvProposePodcastHeading = Utils.castView(view, R.id.tv_propose_podcast_heading, "field 'tvProposePodcastHeading'", TextView.class);
    view7f0901a3 = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a fast double tap runs
    // onClickProposePodcast once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProposePodcast();
      }
    });
    view = Utils.findRequiredView(source, R.id.record_audio_heading, "field 'tvRecordAudioHeading' and method 'onClickRecordAudioHeading'");
    target.tvRecordAudioHeading = Utils.castView(view, R.id.record_audio_heading, "field 'tvRecordAudioHeading'", TextView.class);
    view7f0901a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecordAudioHeading();
      }
    });
    // This heading only gets bound to its field, with no click handler.
    target.tvHeadingCreateSection = Utils.findRequiredViewAsType(source, R.id.tv_heading_create_section, "field 'tvHeadingCreateSection'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_share_idea, "field 'tvShareIdea' and method 'onClickShareIdea'");
    target.tvShareIdea = Utils.castView(view, R.id.tv_share_idea, "field 'tvShareIdea'", TextView.class);
    view7f0901a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShareIdea();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_record, "field 'tvRecord' and method 'onClickRecordAudio'");
    target.tvRecord = Utils.castView(view, R.id.tv_record, "field 'tvRecord'", TextView.class);
    view7f0901a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRecordAudio();
      }
    });
  }

  @Override
  public void unbind() {
    CreateFragment target = this.target;
    // A second unbind throws here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvProposePodcastHeading = null;
    target.tvRecordAudioHeading = null;
    target.tvHeadingCreateSection = null;
    target.tvShareIdea = null;
    target.tvRecord = null;

    // Removing the listeners drops the anonymous classes that still reference the fragment.
    view7f0901a3.setOnClickListener(null);
    view7f0901a3 = null;
    view7f0901a4.setOnClickListener(null);
    view7f0901a4 = null;
    view7f0901a2.setOnClickListener(null);
    view7f0901a2 = null;
    view7f0901a1.setOnClickListener(null);
    view7f0901a1 = null;
  }
}
