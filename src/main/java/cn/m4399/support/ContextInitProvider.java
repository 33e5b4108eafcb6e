/*
 * Catches the application context when Android creates this content provider at process start and
 * passes it to ContextProvider, so static helpers such as PermissionChecker can reach a Context
 * without being handed one; the data methods below do nothing.
 */
package cn.m4399.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

// Created by Android at the app's start (see the manifest): hands the application's context to ContextProvider.
public class ContextInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Stores the application context, which lives as long as the process, rather than a
        // shorter-lived component context.
        ContextProvider.setContext(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Exposes no data: query and getType return null, and insert, delete and update change
        // nothing.
        return null;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
