/*
 * Connects SignInOptionsFragment's layout to the fragment for ButterKnife. bind looks up the main
 * layout into the target's field. It also gives each of the five sign-in, terms, privacy, Facebook
 * and Google views a click listener that calls the matching fragment method. unbind clears only
 * the layout field, so the click listeners stay on their views.
 */
package com.evdavia.app.view.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evdavia.app.R;

public class SignInOptionsFragment$$ViewBinder<T extends com.evdavia.app.view.fragment.SignInOptionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is not found under source, so
    // every view bound here must be in the layout passed in.
    view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.sign_in, "method 'onSignInButtonClick'");
    // DebouncingOnClickListener drops clicks that come before the current one has been handled on
    // the main thread, so a double tap does not start a flow twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onSignInButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.terms_conditions, "method 'onTermsButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onTermsButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.privacy_policy, "method 'onPrivacyButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onPrivacyButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.sign_in_facebook, "method 'onFacebookSignInClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onFacebookSignInClick();
        }
      });
    view = finder.findRequiredView(source, R.id.sign_in_google, "method 'onGoogleSignInClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onGoogleSignInClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the bound field is cleared; the listeners set in bind, which hold target, stay attached
    // to their views.
    target.mainLayout = null;
  }
}
