package com.lorvimex.androidplugin.contactinfo;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Headless fragment that reads the phone book (display name and number of every phone entry)
 * through its LoaderManager and reports it to the IContactCallback.
 */
@SuppressLint("NewApi")
public class ContactController extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "ContactController";
	/**
	 * Identifies this loader within the fragment's LoaderManager.
	 */
	private static final int CONTACT_LOADER_ID = 0x404;
	private static final String[] PROJECTION = {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
	};

	private IContactCallback iContactCallback;

	public void setContactControllerCallbackListener(IContactCallback iContactCallback) {
		this.iContactCallback = iContactCallback;
	}

	/**
	 * Starts the phone book loader, or restarts it when it ran before, so each call reads afresh.
	 */
	public void getContactsTask() {
		if (getLoaderManager().getLoader(CONTACT_LOADER_ID) == null) {
			// initLoader would hand back an existing loader's old data; restartLoader discards it
			// and queries again.
			getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
		} else {
			getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
		}
	}

	public void destroyLoader() {
		getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PROJECTION, null, null, null);
	}

	/**
	 * Entries are "name_number", joined by commas with no trailing separator, for example
	 * "A_123,B_456"; an empty phone book gives "". A null cursor or a failure gives GetContactFail.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// With no listener, the result is dropped.
		if (iContactCallback == null) {
			return;
		}
		if (cursor == null) {
			iContactCallback.GetContactFail();
			return;
		}
		String contacts = "";
		try {
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			// A loader can deliver the same cursor again, so it is rewound. From -1, the first
			// moveToNext lands on row 0.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				if (contacts.equals("")) {
					// A null name or number is joined as the text "null". Commas and underscores
					// inside values are not escaped.
					contacts += cursor.getString(nameIndex) + "_" + cursor.getString(numberIndex);
				} else {
					contacts += "," + cursor.getString(nameIndex) + "_" + cursor.getString(numberIndex);
				}
			}
		} catch (Exception e) {
			iContactCallback.GetContactFail();
			return;
		}
		iContactCallback.GetContactComplete(contacts);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
