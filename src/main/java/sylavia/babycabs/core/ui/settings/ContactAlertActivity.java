/*
 * Manages the contact rows behind HpContract.Contact.CONTENT_URI. The save buttons check the typed
 * email or mobile number with HUtils and insert it when no row with the same type and id exists. A
 * tap on a list row asks for confirmation, then deletes that row by _ID. The list is never
 * reloaded by hand: a CursorLoader sorted by type then id supplies it, so any change shows only
 * through the loader's reload. Back leaves by starting SettingSelectActivity and finishing.
 */
package sylavia.babycabs.core.ui.settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.utils.HUtils;

/**
 * The email ids and mobile numbers that the alert screens offer as recipients. They are kept
 * only in the local contact table; a tap on a listed contact offers to delete it.
 */
public class ContactAlertActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * This text is stored in the CONTACT_TYPE column, and the list's second line shows it as it
     * is.
     */
    private static final String EMAIL = "EMAIL";
    private static final String MOBILE = "MOBILE";
    private EditText mEmailEditText;
    private EditText mMobileEditText;
    private SimpleCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_alert);
        mEmailEditText = (EditText) findViewById(R.id.contact_email_edit_text);
        mMobileEditText = (EditText) findViewById(R.id.contact_mobile_edit_text);
        findViewById(R.id.save_email_button).setOnClickListener(this);
        findViewById(R.id.save_mobile_button).setOnClickListener(this);

        // text1 shows the email or number and text2 its type. Flags 0 registers no content
        // observer on the adapter, so updates come only from the loader.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{HpContract.Contact.CONTACT_ID, HpContract.Contact.CONTACT_TYPE},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView listView = (ListView) findViewById(R.id.contact_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_email_button) {
            // The input is trimmed before it is checked and stored, so spaces around a pasted
            // value neither fail the check nor get saved.
            String email = mEmailEditText.getText().toString().trim();
            if (HUtils.isValidEmail(email)) {
                saveContact(EMAIL, email, mEmailEditText);
            } else {
                Toast.makeText(this, "Please enter a valid Email ID", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.save_mobile_button) {
            String mobile = mMobileEditText.getText().toString().trim();
            if (HUtils.isValidMobile(mobile)) {
                saveContact(MOBILE, mobile, mMobileEditText);
            } else {
                Toast.makeText(this, "Please enter a valid Mobile Number", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void saveContact(String type, String contactId, EditText input) {
        // Matches type and id together, so the same text saved as both types makes two rows.
        // Saving the same email twice shows "is already saved" the second time.
        Cursor cursor = getContentResolver().query(HpContract.Contact.CONTENT_URI, null,
                HpContract.Contact.CONTACT_TYPE + " = ? AND " + HpContract.Contact.CONTACT_ID + " = ?",
                new String[]{type, contactId}, null);
        // A null cursor counts as not saved, so the insert still runs.
        boolean saved = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (saved) {
            Toast.makeText(this, contactId + " is already saved", Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(HpContract.Contact.CONTACT_TYPE, type);
        values.put(HpContract.Contact.CONTACT_ID, contactId);
        getContentResolver().insert(HpContract.Contact.CONTENT_URI, values);
        // The field is cleared only on the insert path; after a duplicate or an invalid entry the
        // text stays for correction.
        input.setText("");
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        // The adapter's item at a position is its cursor moved to that row, so the contact id
        // shown comes from the tapped row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        new AlertDialog.Builder(this)
                .setMessage("Delete " + cursor.getString(cursor.getColumnIndex(HpContract.Contact.CONTACT_ID)) + " ?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the _ID that the adapter supplies as id; the text shown in
                        // the dialog is not used for matching.
                        getContentResolver().delete(HpContract.Contact.CONTENT_URI,
                                HpContract.Contact._ID + " = ?", new String[]{String.valueOf(id)});
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With type then id ordering, EMAIL rows come before MOBILE rows, and each group is sorted
        // by its id text.
        return new CursorLoader(this, HpContract.Contact.CONTENT_URI, null, null, null,
                HpContract.Contact.CONTACT_TYPE + ", " + HpContract.Contact.CONTACT_ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back is handled; repeat events from a held key go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Starts SettingSelectActivity afresh and finishes, so Back leads there rather than to
            // whichever screen opened this one.
            Intent intent = new Intent(this, SettingSelectActivity.class);
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
