package com.wellebex.imageacquisition;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's MediaStore as Android 11+ keeps it, over Robolectric's FakeMediaProvider: an insert may name its file
 * (_data), which the row then keeps, its type taken from the file name; a delete removes the rows its selection finds.
 */
public class MediaStoreProvider extends ContentProvider {

    private ContentProvider store;

    public static void install() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        store = Robolectric.buildContentProvider(FakeMediaProvider.class).create().get();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            values.remove(MediaStore.MediaColumns.DATA);
            values.remove(MediaStore.MediaColumns.MIME_TYPE);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(data).getName());
        }
        Uri row = store.insert(uri, values);
        if (data != null) {
            ContentValues path = new ContentValues();
            path.put(MediaStore.MediaColumns.DATA, data);
            store.update(row, path, null, null);
        }
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return store.query(uri, projection, selection, args, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return store.update(uri, values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        Cursor rows = store.query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, args, null);
        int count = 0;
        while (rows.moveToNext()) {
            count += store.delete(ContentUris.withAppendedId(uri, rows.getLong(0)), null, null);
        }
        rows.close();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return store.openFile(uri, mode);
    }
}
