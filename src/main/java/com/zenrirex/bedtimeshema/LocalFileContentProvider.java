/*
 * Content provider that serves files named in URIs whose path has the form "<path>|<display
 * name>". openFile opens the part before the separator from the file system as read-only,
 * openAssetFile opens the last path segment from the app's assets, getType maps the file extension
 * to a MIME type, and query returns a one-row cursor that describes the file. Insert, update and
 * delete always throw.
 */
package com.zenrirex.bedtimeshema;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class LocalFileContentProvider extends ContentProvider
{

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// The path is the part before the "|" separator
		String path = uri.getEncodedPath().split("[|]")[0];

		// The requested mode is ignored; the file is always opened read-only.
		File file = new File(path);
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri)
	{
		// For example "/x/shema.png|My%20Card" gives "/x/shema.png", extension "png", and the MIME
		// type the platform map holds for it, or null if none.
		String path = uri.getEncodedPath().split("[|]")[0];
		// Derive the file suffix (or return null, if one isn't found)
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		String type = null;
		if(extension != null)
		{
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// With no projection, the cursor has just the data path and MIME type columns.
		if(projection == null)
			projection = new String[] { "_data", "mime_type"};

		// A single row is added, so the initial capacity is 1.
		MatrixCursor cursor = new MatrixCursor(projection, 1);
		ArrayList<Object> row = new ArrayList<Object>();
		for(String col : projection)
		{
			if(col.equals("_data"))
			{
				row.add(uri.getEncodedPath().split("[|]")[0]);
			}
			else if(col.equals("mime_type"))
			{
				row.add(getType(uri));
			}
			else if(col.equals("_display_name") || col.equals("title"))
			{
				// The display name is the part after the "|" separator
				row.add(URLDecoder.decode(uri.getEncodedPath().split("[|]")[1]));
			}
			else
			{
				// Any other requested column gets an empty string, so the row always has as many
				// values as the projection has columns.
				row.add("");
			}
		}
		
		cursor.addRow(row);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
	{
		AssetManager assets = getContext().getAssets();
		// Only the last path segment is used, so directory parts of the URI path are not used when
		// looking up the asset.
		String path = uri.getLastPathSegment().split("[|]")[0];

		if(path == null)
			throw new FileNotFoundException();

		try
		{
			return assets.openFd(path);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// The IOException is rethrown as FileNotFoundException with the path as its message,
			// since that is the only checked exception this method declares.
			throw new FileNotFoundException(path);
		}
	}
}
