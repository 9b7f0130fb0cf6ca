/*
 * Connects EditContactActivity's seventeen TextView fields to the views in its layout. bind finds
 * each view by its id in source through the ButterKnife Finder, casts it to the field's type and
 * assigns it. unbind clears the same fields. ButterKnife.bind(this) in the activity's onCreate
 * reaches this class, so the fields are usable only after that call and until unbind. The
 * description string passed with each id names the field, so a failure points to the field it
 * concerns.
 */
package com.evdavia.app.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class EditContactActivity$$ViewBinder<T extends EditContactActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids makes binding throw
   * rather than leave a null field. The lookups run in field order, so the first missing id stops
   * the ones after it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view variable is reused for every field. Each pair of lines finds a view and then casts
    // it, so a view with the right id but a type that is not a TextView fails at the cast step.
    view = finder.findRequiredView(source, R.id.text_full_name, "field 'fullNameTextView'");
    target.fullNameTextView = finder.castView(view, R.id.text_full_name, "field 'fullNameTextView'");
    view = finder.findRequiredView(source, R.id.text_phone, "field 'phoneTextView'");
    target.phoneTextView = finder.castView(view, R.id.text_phone, "field 'phoneTextView'");
    view = finder.findRequiredView(source, R.id.text_name, "field 'companyTextView'");
    target.companyTextView = finder.castView(view, R.id.text_name, "field 'companyTextView'");
    view = finder.findRequiredView(source, R.id.text_business_area, "field 'businessAreaTextView'");
    target.businessAreaTextView = finder.castView(view, R.id.text_business_area, "field 'businessAreaTextView'");
    view = finder.findRequiredView(source, R.id.text_position, "field 'positionTextView'");
    target.positionTextView = finder.castView(view, R.id.text_position, "field 'positionTextView'");
    view = finder.findRequiredView(source, R.id.text_website, "field 'websiteTextView'");
    target.websiteTextView = finder.castView(view, R.id.text_website, "field 'websiteTextView'");
    view = finder.findRequiredView(source, R.id.text_address, "field 'addressTextView'");
    target.addressTextView = finder.castView(view, R.id.text_address, "field 'addressTextView'");
    view = finder.findRequiredView(source, R.id.text_city, "field 'cityTextView'");
    target.cityTextView = finder.castView(view, R.id.text_city, "field 'cityTextView'");
    view = finder.findRequiredView(source, R.id.text_state, "field 'stateTextView'");
    target.stateTextView = finder.castView(view, R.id.text_state, "field 'stateTextView'");
    view = finder.findRequiredView(source, R.id.text_country, "field 'countryTextView'");
    target.countryTextView = finder.castView(view, R.id.text_country, "field 'countryTextView'");
    view = finder.findRequiredView(source, R.id.text_other_email, "field 'otherEmailTextView'");
    target.otherEmailTextView = finder.castView(view, R.id.text_other_email, "field 'otherEmailTextView'");
    view = finder.findRequiredView(source, R.id.text_other_phone, "field 'otherPhoneTextView'");
    target.otherPhoneTextView = finder.castView(view, R.id.text_other_phone, "field 'otherPhoneTextView'");
    view = finder.findRequiredView(source, R.id.text_linkedin_url, "field 'linkedinUrlTextView'");
    target.linkedinUrlTextView = finder.castView(view, R.id.text_linkedin_url, "field 'linkedinUrlTextView'");
    view = finder.findRequiredView(source, R.id.text_facebook_url, "field 'facebookUrlTextView'");
    target.facebookUrlTextView = finder.castView(view, R.id.text_facebook_url, "field 'facebookUrlTextView'");
    view = finder.findRequiredView(source, R.id.text_instagram_url, "field 'instagramUrlTextView'");
    target.instagramUrlTextView = finder.castView(view, R.id.text_instagram_url, "field 'instagramUrlTextView'");
    view = finder.findRequiredView(source, R.id.text_youtube_url, "field 'youtubeUrlTextView'");
    target.youtubeUrlTextView = finder.castView(view, R.id.text_youtube_url, "field 'youtubeUrlTextView'");
    view = finder.findRequiredView(source, R.id.text_other_url, "field 'otherUrlTextView'");
    target.otherUrlTextView = finder.castView(view, R.id.text_other_url, "field 'otherUrlTextView'");
  }

  /**
   * Setting each field back to null drops the activity's references to the views. The fields must
   * not be used after this until bind runs again.
   */
  @Override public void unbind(T target) {
    target.fullNameTextView = null;
    target.phoneTextView = null;
    target.companyTextView = null;
    target.businessAreaTextView = null;
    target.positionTextView = null;
    target.websiteTextView = null;
    target.addressTextView = null;
    target.cityTextView = null;
    target.stateTextView = null;
    target.countryTextView = null;
    target.otherEmailTextView = null;
    target.otherPhoneTextView = null;
    target.linkedinUrlTextView = null;
    target.facebookUrlTextView = null;
    target.instagramUrlTextView = null;
    target.youtubeUrlTextView = null;
    target.otherUrlTextView = null;
  }
}
