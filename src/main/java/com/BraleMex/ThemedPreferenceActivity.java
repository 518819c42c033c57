/*
 * Lets a PreferenceActivity use the AppCompat library by creating one AppCompatDelegate on first
 * use and routing content views, the menu inflater, the action bar, the title and lifecycle events
 * through it. Setup calls reach the delegate before the platform superclass, and teardown calls
 * after it. Subclasses still have to add their own preferences.
 */
package com.BraleMex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * {@link PreferenceActivity} which implements and proxies the necessary calls
 * to be used with AppCompat.
 */
public abstract class ThemedPreferenceActivity extends PreferenceActivity {

  private AppCompatDelegate delegate;

  /**
   * Created on first use; the null argument means no callback is given to the delegate.
   */
  private AppCompatDelegate getDelegate() {
    if (delegate == null) {
      delegate = AppCompatDelegate.create(this, null);
    }
    return delegate;
  }

  @Override
  public void addContentView(final View view, final ViewGroup.LayoutParams params) {
    // All content-view calls go through the delegate, so it places the views inside its own layout
    // with the action bar.
    getDelegate().addContentView(view, params);
  }

  /**
   * Returns the delegate's action bar, which is null until a toolbar or an action-bar theme
   * supplies one.
   */
  public ActionBar getSupportActionBar() {
    return getDelegate().getSupportActionBar();
  }

  @Override
  public MenuInflater getMenuInflater() {
    return getDelegate().getMenuInflater();
  }

  @Override
  public void invalidateOptionsMenu() {
    getDelegate().invalidateOptionsMenu();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    getDelegate().onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The view factory must be installed before super.onCreate so that views inflated later get
    // AppCompat's widget versions.
    getDelegate().installViewFactory();
    getDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The delegate is torn down only after the platform has finished its own onDestroy.
    getDelegate().onDestroy();
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getDelegate().onPostCreate(savedInstanceState);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    getDelegate().onPostResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
    getDelegate().onStop();
  }

  @Override
  protected void onTitleChanged(final CharSequence title, final int color) {
    super.onTitleChanged(title, color);
    // Forwards each title change so the AppCompat action bar shows it.
    getDelegate().setTitle(title);
  }

  @Override
  public void setContentView(final int layoutResID) {
    // Overridden so content goes through the delegate rather than the platform window.
    getDelegate().setContentView(layoutResID);
  }

  @Override
  public void setContentView(final View view) {
    getDelegate().setContentView(view);
  }

  @Override
  public void setContentView(final View view, final ViewGroup.LayoutParams params) {
    getDelegate().setContentView(view, params);
  }

}
