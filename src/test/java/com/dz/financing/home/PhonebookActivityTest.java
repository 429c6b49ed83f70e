/*
 * Checks that the phonebook screen sends the phone's contacts only when the user allows it and the
 * permission is granted. A content provider registered under the contacts authority stands in for
 * the phone's contacts, so any query the screen makes returns the same two people. The upload is
 * read back from LoanCalls.info under the user's id, as a "contacts" array.
 */
package com.dz.financing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.LoanCalls;
import standin.State;

public class PhonebookActivityTest extends ScreenTest {

	/** The phone's contacts. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "李四", "13900000001" });
			cursor.addRow(new Object[] { "王五", "13900000002" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void contacts() {
		// Registered before each test under ContactsContract.AUTHORITY, so the screen's contact
		// queries reach Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void allowUploadsThePhonesContacts() {
		final State.User user = loggedIn("13811110041");
		// Granted before the screen starts, so the allow tap can read the contacts at once and
		// finish.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhonebookActivity phonebook = start(PhonebookActivity.class);
		tap(phonebook.findViewById(R.id.btn_visit));
		assertTrue(phonebook.isFinishing());
		// Also waits for the "contacts" key, since the user's entry could exist without it.
		until(() -> LoanCalls.info.containsKey(user.userId) && LoanCalls.info.get(user.userId).has("contacts"));
		JSONArray contacts = LoanCalls.info.get(user.userId).optJSONArray("contacts");
		assertEquals(2, contacts.length());
		assertEquals("李四", contacts.optJSONObject(0).optString("name"));
		assertEquals("13900000002", contacts.optJSONObject(1).optString("phone"));
	}

	@Test
	public void aRefusedContactsRequestUploadsNothing() {
		State.User user = loggedIn("13811110042");
		PhonebookActivity refused = start(PhonebookActivity.class);
		// Declining closes the screen without any permission request.
		tap(refused.findViewById(R.id.tv_unallow));
		assertTrue(refused.isFinishing());

		PhonebookActivity denied = start(PhonebookActivity.class);
		tap(denied.findViewById(R.id.btn_visit));
		// Without the permission, allowing asks for READ_CONTACTS and keeps the screen open until
		// the answer comes.
		assertFalse(denied.isFinishing());
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
		// A denial delivered to the callback must finish the screen and send nothing.
		denied.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_CONTACTS },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(denied.isFinishing());
		assertFalse(LoanCalls.info.containsKey(user.userId));
	}
}
