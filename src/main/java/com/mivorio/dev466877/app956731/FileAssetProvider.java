/*
 * Serves files bundled in the app's assets through a content provider, mapping a URI's path, minus
 * its leading slash, to an asset name. onCreate stores the asset manager that the open and query
 * methods read, so it must run before them. The asset-opening methods return the asset's file
 * descriptor or throw FileNotFoundException with a localized message, while query reports name,
 * type and size. Every type is reported as JPEG, and insert, update and delete change nothing.
 */
package com.mivorio.dev466877.app956731;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assetManager;

	/**
	 * Builds the error text from the application-wide context, not the provider's own.
	 */
	private static String buildOpenErrorMessage(Uri uri) {
		return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String pathSegment = uri.getPath().substring(1); //Remove leading '/'
		if (pathSegment != null) {
			try {
				// openFd works only for assets stored uncompressed in the package; its IOException
				// is rethrown as the FileNotFoundException this method declares.
				return assetManager.openFd(pathSegment);
			} catch (IOException e) {
				throw new FileNotFoundException(buildOpenErrorMessage(uri));
			}
		}

		throw new FileNotFoundException(buildOpenErrorMessage(uri));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String pathSegment = uri.getPath().substring(1); //Remove leading '/'
		if (pathSegment != null) {
			try {
				return assetManager.openFd(pathSegment);
			} catch (IOException e) {
				throw new FileNotFoundException(buildOpenErrorMessage(uri));
			}
		}

		throw new FileNotFoundException(buildOpenErrorMessage(uri));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String pathSegment = uri.getPath().substring(1); //Remove leading '/'
		// Stays 0 when the asset can't be opened, which later drops the SIZE column, so a missing
		// asset yields only name, type and _data.
		long length = 0;
		if (pathSegment != null) {
			try {
				AssetFileDescriptor afd = assetManager.openFd(pathSegment);
				if (afd != null) {
					length = afd.getLength();
					try {
						// The descriptor is opened only to read its length, so it is closed at
						// once; a failed close leaves the size already read.
						afd.close();
					} catch (IOException ignored) {
					}
				}
			} catch (IOException ignored) {
			}
		}

		String[] columns;
		if (length != 0) {
			columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"};
		} else {
			columns = new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"};
		}

		MatrixCursor cursor = new MatrixCursor(columns);

		if (length != 0) {
			// The last path segment serves as both display name and _data, so an asset at a/b.jpg
			// is listed as b.jpg.
			cursor.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
		} else {
			cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
