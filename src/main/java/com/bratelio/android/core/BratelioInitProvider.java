/*
 * A ContentProvider used only for its onCreate, which the platform runs at process start before
 * Application.onCreate, so activity lifecycle callbacks are registered with no call from the app.
 * Every data method is an inert stub that returns 0 or null.
 */
package com.bratelio.android.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class BratelioInitProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    // The context is cast to Application because registerActivityLifecycleCallbacks is defined
    // only there.
    Application application = (Application) getContext().getApplicationContext();
    // The lifecycle callbacks are registered only once per process.
    if (ActivityCallbackRegistry.registered.compareAndSet(false, true)) {
      application.registerActivityLifecycleCallbacks(new ActivityCallbackRegistry.LifecycleCallbacks());
    }
    return false;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
          String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
          String[] selectionArgs) {
    return 0;
  }
  
}
