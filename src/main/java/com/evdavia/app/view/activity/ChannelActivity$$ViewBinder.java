/*
 * Fills ChannelActivity's annotated fields. Each view is looked up by id in the source and cast to
 * its field's type; a missing view fails with the quoted field name. The two dimensions are read
 * from resources as pixel sizes. unbind clears only the view references, so the integer dimensions
 * keep their values.
 */
package com.evdavia.app.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class ChannelActivity$$ViewBinder<T extends ChannelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_channel, "field 'channelImageView'");
    target.channelImageView = finder.castView(view, R.id.image_channel, "field 'channelImageView'");
    view = finder.findRequiredView(source, R.id.document_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.document_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_layout, "field 'mEmptyView'");
    // mLoadingView is declared as a plain View, so the found view is assigned without a cast.
    target.mLoadingView = finder.findRequiredView(source, R.id.loading_layout, "field 'mLoadingView'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // getDimensionPixelSize turns the dimension into whole pixels, the unit that setPadding and
    // the item decoration take.
    target.mRecyclerViewDividerSize = res.getDimensionPixelSize(R.dimen.recycler_view_divider);
    target.mRecyclerViewPaddingBottom = res.getDimensionPixelSize(R.dimen.recycler_view_padding_bottom);
  }

  @Override public void unbind(T target) {
    target.channelImageView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
  }
}
