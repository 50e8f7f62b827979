package com.soldaren.ui.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldaren.base.bean.RingData;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ListScreenActivity;
import com.soldaren.util.RingtoneSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the contacts; the ring from the app-wide extra "contact_ring_data" is set as the ringtone
 * of the ones checked.
 */
public class ContactRingSettingActivity extends ListScreenActivity {
    private final List<String> contactIds = new ArrayList<>();
    private ListView listView;
    private RingData ringData;
    private String listId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ringData = (RingData) RingDDApp.getInstance().getExtra("contact_ring_data");
        listId = getIntent().getStringExtra("listid");
        if (ringData == null) {
            finish();
            return;
        }
        setScreenTitle(getString(R.string.screen_contact_ring, ringData.name));

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, loadContacts()));
        body.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText(R.string.screen_set_ring);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRing();
            }
        });
        body.addView(ok, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) findViewById(R.id.screen_container)).addView(body);
    }

    // Contact names in display order; their ids go into contactIds at the same index.
    private List<String> loadContacts() {
        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    null, null, ContactsContract.Contacts.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                contactIds.add(cursor.getString(0));
                names.add(cursor.getString(1));
            }
        } catch (Exception e) {
            // No contacts permission: the list stays empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    private void setRing() {
        HashMap<String, Integer> selected = new HashMap<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < contactIds.size(); i++) {
            if (checked.get(i)) {
                selected.put(contactIds.get(i), 1);
            }
        }
        if (selected.isEmpty()) {
            return;
        }
        RingtoneSetter.getInstance(this).setContactRingtonesWithPermission(this, selected, ringData, listId, "");
    }
}
