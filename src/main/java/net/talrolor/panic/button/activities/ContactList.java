/*
 * Needs READ_CONTACTS. With it the list is filled at once; otherwise the permission is requested,
 * and the answer either fills the list or closes the screen. A cursor over phone numbers, sorted
 * by display name, feeds a two-line SimpleCursorAdapter. The same cursor is kept for the click
 * handler, which moves it to the tapped row to read the number.
 */
package net.talrolor.panic.button.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the phone's contacts with their numbers and returns the tapped one's number as the
 * extra "number" with RESULT_OK.
 */
public class ContactList extends AppCompatActivity {

    /**
     * onRequestPermissionsResult does not compare this code, so it treats any answer as the
     * contacts one.
     */
    private static final int REQUEST_READ_CONTACTS = 1;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        setContentView(list);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the prompt is cancelled, counts as a denial; the screen
        // then closes without setting a result, so the caller sees RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            finish();
        }
    }

    private void showContacts() {
        // _ID is selected because a cursor adapter needs an _id column. Rows are one per phone
        // number, so a contact with two numbers appears twice.
        final Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // Flags 0 register no content observer, so the list does not refresh while open.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position equals the cursor row, since the adapter shows rows in cursor
                // order.
                cursor.moveToPosition(position);
                setResult(RESULT_OK, new Intent().putExtra("number",
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                finish();
            }
        });
    }
}
