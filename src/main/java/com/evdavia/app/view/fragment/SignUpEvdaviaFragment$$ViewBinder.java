/*
 * Connects the fragment's annotated fields and its sign-up click to views found in the inflated
 * layout, and clears those fields again on unbind. Each found view is cast to the type of the
 * field it fills. The click goes through ButterKnife's debouncing listener to the fragment's
 * handler.
 */
package com.evdavia.app.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evdavia.app.R;

/**
 * Binds the three views and the sign-up click for SignUpEvdaviaFragment. A missing view id makes
 * findRequiredView fail, so the layout must contain all four ids.
 */
public class SignUpEvdaviaFragment$$ViewBinder<T extends SignUpEvdaviaFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	@SuppressWarnings("unchecked")
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Each lookup carries a description naming the field or method it serves, used when that
		// id is absent.
		view = (View) finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
		target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
		view = (View) finder.findRequiredView(source, R.id.confirm_email, "field 'edtConfirmEmail'");
		target.edtConfirmEmail = finder.castView(view, R.id.confirm_email, "field 'edtConfirmEmail'");
		view = (View) finder.findRequiredView(source, R.id.confirm_password,
				"field 'edtConfirmPassword'");
		target.edtConfirmPassword = finder.castView(view, R.id.confirm_password, "field 'edtConfirmPassword'");
		view = (View) finder.findRequiredView(source, R.id.sign_up, "method 'onSignUpButtonClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onSignUpButtonClick();
			}
		});
	}

	/**
	 * Only the three fields are nulled; the click listener set in bind stays on the sign-up view.
	 */
	@Override
	public void unbind(T target) {
		target.mainLayout = null;
		target.edtConfirmEmail = null;
		target.edtConfirmPassword = null;
	}
}
