/*
 * Exposes files packaged in the app's assets through content URIs, treating the URI path without
 * its leading slash as the asset path. Both open methods return an asset file descriptor from the
 * AssetManager obtained in onCreate. Query opens the same asset only to read its length, then
 * returns a single-row cursor with the name, the size when known, and the MIME type. Every URI is
 * reported as image/jpeg. The insert, delete and update methods change nothing.
 */
package com.mivorio.dev623845.app660126;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    private static String getErrorMessage(Uri uri) {
        // Takes its context from the application instance, so the message can be built from a
        // static method.
        Context ctx = MivorioApplication.getInstance();
        return ctx.getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Same type for every URI, whatever the asset actually contains.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The open and query methods depend on this manager, so they can only be used after
        // onCreate has run.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a URI whose path is /images/a.jpg, the asset path is images/a.jpg.
        String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }

        try {
            return assetManager.openFd(filePath);
        } catch (IOException e) {
            // An IOException from openFd, including one for a missing asset, is rethrown as
            // FileNotFoundException, since that is the only checked exception the method declares.
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
            Bundle opts) throws FileNotFoundException {

        // The MIME filter and options are ignored, so this resolves exactly like openAssetFile.
        String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }

        try {
            return assetManager.openFd(filePath);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String filePath = uri.getPath().substring(1);
        // Stays 0 when the asset cannot be opened, which later selects the cursor layout without a
        // size column.
        long size = 0L;

        if (filePath != null) {
            AssetFileDescriptor fd = null;
            try {
                fd = assetManager.openFd(filePath);
                if (fd != null) {
                    size = fd.getLength();
                }
            } catch (IOException e) {
                size = 0L;
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // A size of 0 means unknown, so the SIZE column is left out instead of reporting 0. For
        // example, a 2048-byte asset gives four columns and a failed open gives three.
        String[] columns = (size == 0L) ? new String[] {
                OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        } : new String[] {
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
        };
        MatrixCursor mc = new MatrixCursor(columns);
        // Values follow the order of the chosen column array. The display name and the DATA column
        // both hold the URI's last path segment.
        Object[] rowData = (size == 0L) ? new Object[] {
                uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
        }
                : new Object[] {
                        uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()
                };
        mc.addRow(rowData);
        return mc;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    
}
