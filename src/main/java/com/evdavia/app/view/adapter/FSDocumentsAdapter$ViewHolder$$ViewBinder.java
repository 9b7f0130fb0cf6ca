/*
 * Fills the four row view fields of FSDocumentsAdapter.ViewHolder by resource id when
 * ButterKnife.bind runs on a row, and clears them on unbind. findRequiredView carries the field
 * description into its error when an id is missing from the layout. castView then casts the found
 * view to the field's widget type.
 */
package com.evdavia.app.view.adapter;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class FSDocumentsAdapter$ViewHolder$$ViewBinder<T extends FSDocumentsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.itemThumb = (android.widget.ImageView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.item_thumb, "field 'itemThumb'"), R.id.item_thumb, "field 'itemThumb'");
    target.itemShare = (android.widget.Button) finder.castView((android.view.View) finder.findRequiredView(source, R.id.item_share, "field 'itemShare'"), R.id.item_share, "field 'itemShare'");
    target.itemTitle = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.item_title, "field 'itemTitle'"), R.id.item_title, "field 'itemTitle'");
    target.itemPinned = (android.widget.ToggleButton) finder.castView((android.view.View) finder.findRequiredView(source, R.id.item_pinned, "field 'itemPinned'"), R.id.item_pinned, "field 'itemPinned'");
  }

  /**
   * Nulling the fields drops the holder's references to the row views.
   */
  public void unbind(T target) {
    target.itemThumb = null;
    target.itemShare = null;
    target.itemTitle = null;
    target.itemPinned = null;
  }
}
