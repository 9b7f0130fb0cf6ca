/*
 * Binds a SignInEvdaviaFragment's views: bind looks up three views by id in the given source,
 * casts them and stores them in the target's fields, then attaches click listeners to two more
 * views that forward taps to the target's forgot-password and sign-in methods. unbind clears the
 * three fields but leaves the click listeners on their views.
 */
package com.evdavia.app.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evdavia.app.R;

public class SignInEvdaviaFragment$$ViewBinder<T extends SignInEvdaviaFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // lacking any of these ids stops binding at that point.
    target.mainLayout = finder.castView((View) finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'"), R.id.main_layout, "field 'mainLayout'");
    target.edtEmail = finder.castView((View) finder.findRequiredView(source, R.id.email, "field 'edtEmail'"), R.id.email, "field 'edtEmail'");
    target.edtPassword = finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'edtPassword'"), R.id.password, "field 'edtPassword'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.forgot_password, "method 'onForgotPasswordClick'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches the
    // target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForgotPasswordClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.sign_in, "method 'onSignInButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignInButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mainLayout = null;
    target.edtEmail = null;
    target.edtPassword = null;
  }
}
