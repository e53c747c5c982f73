/*
 * Binds ActivityCommentList's view fields and two click handlers to views in its layout, and
 * undoes all of it in unbind. The one-argument constructor searches the window's decor view, so it
 * has to run after the content view is set; each lookup throws if its id is absent. Clicks go
 * through ButterKnife's debouncing listener, which drops a click that arrives before the previous
 * one has been handled and the listener re-enabled.
 */
package com.allafen.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allafen.R;

public class ActivityCommentList_ViewBinding implements Unbinder {
  private ActivityCommentList target;

  private View viewAddComment;

  private View viewCloseComment;

  public ActivityCommentList_ViewBinding(ActivityCommentList target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityCommentList_ViewBinding(final ActivityCommentList target, View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_comment_list, "field 'rvList'", ExpandableListView.class);
    target.llNoComment = Utils.findRequiredViewAsType(source, R.id.ll_no_comment, "field 'llNoComment'", LinearLayout.class);
    target.pd_loading = Utils.findRequiredViewAsType(source, R.id.pd_loading, "field 'pd_loading'", ProgressBar.class);
    // This view is both a field and a click target, so it is found once and then cast. The
    // description string names both uses for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_add_comment, "field 'tv_add_comment' and method 'onClickAddComment'");
    target.tv_add_comment = Utils.castView(view, R.id.tv_add_comment, "field 'tv_add_comment'", TextView.class);
    viewAddComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAddComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_comment, "method 'onClickCloseComment'");
    viewCloseComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCloseComment();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityCommentList target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.llNoComment = null;
    target.pd_loading = null;
    target.tv_add_comment = null;

    viewAddComment.setOnClickListener(null);
    viewAddComment = null;
    viewCloseComment.setOnClickListener(null);
    viewCloseComment = null;
  }
}
