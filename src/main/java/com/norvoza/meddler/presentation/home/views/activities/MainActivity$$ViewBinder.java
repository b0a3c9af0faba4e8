/*
 * Wires MainActivity's views for ButterKnife. bind looks up the two fields and the test button in
 * source, casts the fields into the target and attaches a click handler that calls onTestClicked.
 * unbind clears the two fields but leaves the button's listener in place.
 */
package com.norvoza.meddler.presentation.home.views.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norvoza.meddler.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sw_activity_main_permission, "field 'mSwitchPermission'");
    target.mSwitchPermission = finder.castView(view, R.id.sw_activity_main_permission, "field 'mSwitchPermission'");
    view = finder.findRequiredView(source, R.id.tv_activity_main_links, "field 'mTvLinks'");
    target.mTvLinks = finder.castView(view, R.id.tv_activity_main_links, "field 'mTvLinks'");
    view = finder.findRequiredView(source, R.id.btn_activity_main_testing, "method 'onTestClicked'");
    // DebouncingOnClickListener ignores taps that arrive right after one is handled, so a fast
    // double tap starts the card service once.
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onTestClicked();
        }
    });
  }

  @Override
  public void unbind(T target) {
    target.mSwitchPermission = null;
    target.mTvLinks = null;
  }
}
