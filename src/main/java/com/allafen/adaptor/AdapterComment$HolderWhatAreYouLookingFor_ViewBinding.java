/*
 * Connects a comment row holder's four view fields to the views with matching ids inside its row,
 * and later clears them. The constructor looks up each id in the source view and fails if a view
 * is absent or of another type. unbind nulls the fields and may run only once.
 */
package com.allafen.adaptor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allafen.R;

public class AdapterComment$HolderWhatAreYouLookingFor_ViewBinding implements Unbinder {
  private AdapterComment.HolderWhatAreYouLookingFor target;

  public AdapterComment$HolderWhatAreYouLookingFor_ViewBinding(AdapterComment.HolderWhatAreYouLookingFor target, View source) {
    this.target = target;

    // The quoted field name goes into the failure message when this id is missing from the row.
    target.cvContainer = Utils.findRequiredViewAsType(source, R.id.ll_container_comment, "field 'cvContainer'", LinearLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.tv_comment_email, "field 'email'", TextView.class);
    target.commentText = Utils.findRequiredViewAsType(source, R.id.tv_comment_text, "field 'commentText'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_comment_time, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    AdapterComment.HolderWhatAreYouLookingFor target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cvContainer = null;
    target.email = null;
    target.commentText = null;
    target.tvTime = null;
  }
}
