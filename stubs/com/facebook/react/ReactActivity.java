// Stand-in for React Native's ReactActivity: a plain Activity that hands its lifecycle to the
// delegate it creates. It is Java so that Kotlin reads getMainComponentName() as a property.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private ReactActivityDelegate mDelegate;

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Creates the delegate in onCreate; React Native's ReactActivity creates it in its
    // constructor.
    mDelegate = createReactActivityDelegate();
    mDelegate.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    mDelegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    mDelegate.onBackPressed();
  }

  /** Android's own back handling, which runs when JS leaves the back press unhandled. */
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
