/*
 * Checks that DataBaseOpt.saveToken leaves one settings row holding the latest token and secret.
 * An in-memory provider is registered under LauncerSetting.AUTHORITY so the app's resolver calls
 * land in its list, which the test then reads directly.
 */
package com.prirofen.lib.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.prirofen.lib.config.LauncerSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseOptTest {

	/** The settings app's provider, as small as that app would register it: rows in memory. */
	public static class SettingsProvider extends ContentProvider {
		/**
		 * Rows in insertion order; query returns all of them whatever the selection, arguments or
		 * sort order.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are the projection, so projection must not be null; a column a
			// row lacks comes back null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The Uri ends with the new row count, so the second insert gives .../2.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Selection is ignored: every delete empties the list.
			int count = rows.size();
			rows.clear();
			return count;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Changes no row, so the second save can only end with one row by deleting and
			// inserting.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void saveTokenKeepsASingleSystemInfoRow() throws Exception {
		SettingsProvider provider = Robolectric.setupContentProvider(SettingsProvider.class, LauncerSetting.AUTHORITY);
		DataBaseOpt opt = new DataBaseOpt(RuntimeEnvironment.getApplication());
		opt.saveToken("token1", "secret1", "key", "consumer");
		opt.saveToken("token2", "secret2", "key", "consumer");
		assertEquals(1, provider.rows.size());
		assertEquals("token2", provider.rows.get(0).getAsString(LauncerSetting.SystemInfo.ACCESS_TOKEN));
		assertEquals("secret2", provider.rows.get(0).getAsString(LauncerSetting.SystemInfo.TOKEN_SECRET));
	}
}
