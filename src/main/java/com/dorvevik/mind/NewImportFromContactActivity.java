/*
 * Lets the user pick address-book contacts and import them as birthday entries. loadContacts
 * starts a background task, gated on a stored authorization flag, that reads phone contacts and
 * their birthday events, plus the identifiers of people already stored. On completion the task
 * hands the list to a main-thread handler, which sorts it into three tabs: with birthday, without
 * birthday, and already added. Typing in the search box swaps the tabs for a flat list of matches.
 * The save menu item collects contacts from the first two tabs, picks a type from the total count,
 * and saves them once the reminder dialog confirms.
 */
package com.dorvevik.mind;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ContactKind;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.fragement.EmptyFragment;
import com.dorvevik.mind.fragement.ImportContactFragment;
import com.dorvevik.mind.utils.ImageUtils;
import com.dorvevik.mind.utils.PinyinUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.AlarmDialog;
import com.dorvevik.mind.view.MyTabPageIndicator;

import java.io.InputStream;
import java.util.ArrayList;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

public class NewImportFromContactActivity extends
        BaseFragmentActivity {
    /**
     * Identifiers of every person already stored, filled by the load task; a contact sharing any
     * identifier with it goes to the added tab.
     */
    ArrayList excludedNames;
    /**
     * Every contact read from the address book, one per contact id; replaced whole on each load
     * and searched by filterContacts.
     */
    ArrayList contacts;
    boolean autoRefresh;
    boolean pendingLoad;
    ViewPager viewPager;
    ImportContactFragment birthdayFragment;
    ImportContactFragment noBirthdayFragment;
    ImportContactFragment importedFragment;
    MyTabPageIndicator tabIndicator;
    ListView contactList;
    private LinearLayout permissionContainer;
    /**
     * True from the load task's start until the handler receives its completion message; static,
     * so it is shared by every instance of this screen.
     */
    public static boolean importing = false;
    private int pageIndex;
    /**
     * Page length for loadNextPage: page n covers indexes from (n-1)*300 up to n*300.
     */
    private final int pageSize = 300;
    private final int startIndex = 0;
    /**
     * A copy of the loaded list, made in onPostExecute, that loadNextPage computes bounds against.
     */
    ArrayList pagedContacts = new ArrayList();
    /**
     * Pages shown by the pager, in tab order; the adapter holds this same list, so it keeps three
     * entries in the order birthday, no birthday, added.
     */
    public ArrayList pageFragments = new ArrayList();
    /**
     * Created with the activity, so the load task can post its completion message as soon as it
     * runs.
     */
    Handler handler = new ContactHandler(this);
    long creationTime;

    public NewImportFromContactActivity() {
        excludedNames = new ArrayList();
        contacts = new ArrayList();
        autoRefresh = true;
        pendingLoad = false;
        pageIndex = 0;
        pagedContacts = new ArrayList();
        creationTime = System.currentTimeMillis();
    }

    /**
     * The three EmptyFragments let the pager and tab strip show before any contacts exist;
     * loadContacts runs last, after every view it touches is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_import_from_contact);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabIndicator = (MyTabPageIndicator) findViewById(R.id.tabs);
        contactList = (ListView) findViewById(R.id.contact_list);
        permissionContainer = (LinearLayout) findViewById(R.id.permission_container);
        MobclickAgent.onEvent(getApplicationContext(), "enterImport");
        final EditText txtSearch = ((EditText) findViewById(R.id.search_input_edit_text));
        txtSearch
                .addTextChangedListener(new SearchTextWatcher(this,
                        (ImageView) findViewById(R.id.search_clear)));
        findViewById(R.id.search_clear).setOnClickListener(new SearchClickListener(this, txtSearch));
        pageFragments.add(new EmptyFragment());
        pageFragments.add(new EmptyFragment());
        pageFragments.add(new EmptyFragment());
        viewPager.setAdapter(new TabPagerAdapter(this,
                getSupportFragmentManager(), pageFragments));
        tabIndicator.setViewPager(viewPager);
        this.setTitle("通讯录导入");
        loadContacts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the same request code the permission button uses; a success hides the prompt and
        // loads, while any other result shows the prompt again.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                permissionContainer.setVisibility(View.GONE);
                loadContacts();
                return;
            } else {
                showPermissionPrompt();
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Rebuilds the permission prompt inside permissionContainer; the old content is removed first,
     * so a second call does not stack copies.
     */
    public void showPermissionPrompt() {
        permissionContainer.setVisibility(View.VISIBLE);
        View permissionView = getLayoutInflater().inflate(
                R.layout.request_contact_permission_layout, null);
        TextView titleText = (TextView) permissionView
                .findViewById(R.id.permission_title);
        titleText.setText("开启通讯录授权，即享三大特权");
        TextView entryOne = (TextView) permissionView
                .findViewById(R.id.permission_entry_one);
        TextView entryTwo = (TextView) permissionView
                .findViewById(R.id.permission_entry_two);
        TextView entryThree = (TextView) permissionView
                .findViewById(R.id.permission_entry_three);
        Drawable iconOne = getResources().getDrawable(
                R.drawable.icon_request_permission_0);
        // setCompoundDrawables draws each icon at its own bounds, so without setBounds the icon
        // would have zero size; the minimum width and height are used as that size.
        iconOne.setBounds(0, 0, iconOne.getMinimumWidth(),
                iconOne.getMinimumHeight());
        entryOne.setCompoundDrawables(iconOne, null, null, null);
        entryOne.setText("一键导入更多好友生日");
        Drawable iconTwo = getResources().getDrawable(
                R.drawable.icon_request_permission_1);
        iconTwo.setBounds(0, 0, iconTwo.getMinimumWidth(),
                iconTwo.getMinimumHeight());
        entryTwo.setCompoundDrawables(iconTwo, null, null, null);
        entryTwo.setText("好友生日温馨智能");
        Drawable iconThree = getResources().getDrawable(
                R.drawable.icon_request_permission_2);
        iconThree.setBounds(0, 0, iconThree.getMinimumWidth(),
                iconThree.getMinimumHeight());
        entryThree.setCompoundDrawables(iconThree, null, null, null);
        entryThree.setText("生日礼物个性化推荐");
        permissionView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        permissionContainer.removeAllViews();
        permissionContainer.addView(permissionView);
        Button openButton = (Button) permissionView
                .findViewById(R.id.enter_button);
        openButton.setText("立即授权");
        openButton.setOnClickListener(new PermissionClickListener(this));
    }

    /**
     * Does nothing unless the stored flag says contacts are authorized; then the prompt is hidden
     * and the read runs off the main thread, ending in splitContactsByCategory through the
     * handler.
     */
    public void loadContacts() {
        if (PrefUtils.isContactsAuthorized(getApplicationContext())) {
            permissionContainer.setVisibility(View.GONE);
            LoadContactsTask loadTask = new LoadContactsTask(this);
            loadTask.execute();
        }
    }

    /**
     * Returns the contacts whose name contains keyword as typed, or whose pinyin contains it
     * ignoring case; a null or empty keyword gives an empty list. A missing pinyin is computed
     * from the name and written back to the Person, so later searches reuse it. A contact whose
     * pinyin still comes out empty is skipped even if its name would match. For example, a stored
     * pinyin of zhangsan matches ZH.
     */
    final ArrayList filterContacts(String keyword) {
        ArrayList filtered = new ArrayList();
        if (keyword == null || keyword.equals("")) {
            return filtered;
        }
        for (Person person : (ArrayList<Person>) contacts) {
            String initial;
            if (StringUtils.isEmpty(person.getPinyin())) {
                initial = PinyinUtils.toPinyin(person.getName());
            } else {
                initial = person.getPinyin();
            }
            if (StringUtils.isEmpty(initial)) {
                continue;
            }
            person.setPinyin(initial);
            if (person.getName().contains(keyword)
                    || initial.toLowerCase().contains(
                    keyword.toLowerCase())) {
                filtered.add(person);
            }
        }
        return filtered;
    }

    /**
     * Sorts contacts into the three tabs and replaces the pager's adapter; it runs from the
     * handler on the main thread and is skipped once the activity is finishing, so no fragments
     * are built for a closing screen.
     */
    public void splitContactsByCategory() {
        if (isFinishing()) {
            return;
        }
        ArrayList withBirthday = new ArrayList();
        ArrayList noBirthday = new ArrayList();
        ArrayList packageContacts = new ArrayList();
        // A contact counts as added when any one of its identifiers is in excludedNames; that
        // check comes before the birthday check, so an added contact with a birthday goes to the
        // added tab.
        for (Person person : (ArrayList<Person>) contacts) {
            boolean isPackage = false;
            for (String excludedName : person.getIdentifiers()) {
                if (!excludedNames.contains(excludedName)) {
                    continue;
                }
                isPackage = true;
                break;
            }
            if (isPackage) {
                person.setCategory(2);
                packageContacts.add(person);
                continue;
            }
            if (person.hasBirthday()) {
                // Category numbers match the tab positions and the index passed to newInstance: 0
                // with birthday, 1 without, 2 added.
                person.setCategory(0);
                withBirthday.add(person);
            } else {
                person.setCategory(1);
                noBirthday.add(person);
            }
        }
        // Cleared and refilled in place because the earlier adapter holds this same list.
        pageFragments.clear();
        birthdayFragment = ImportContactFragment.newInstance(withBirthday,
                0);
        noBirthdayFragment = ImportContactFragment.newInstance(
                noBirthday, 1);
        importedFragment = ImportContactFragment.newInstance(packageContacts,
                2);
        pageFragments.add(birthdayFragment);
        pageFragments.add(noBirthdayFragment);
        pageFragments.add(importedFragment);
        TabPagerAdapter adapter = new TabPagerAdapter(this,
                getSupportFragmentManager(), pageFragments);
        // Titles carry the counts; for example, 5 with birthdays and 12 without give 有生日5 and
        // 无生日12.
        adapter.setTitles(new String[]{"有生日" + withBirthday.size(),
                "无生日" + noBirthday.size(),
                "已添加" + packageContacts.size()});
        // The new adapter is set on the pager and the pager is attached to the tab strip again, so
        // the strip reads the new titles.
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.notifyDataSetChanged();// 刷新tab标题显示
    }

    /**
     * Only the first two tabs contribute, so contacts in the added tab are not imported again.
     * Each tab is asked through getBirthdayContacts, and a tab not yet built is skipped.
     */
    public ArrayList getSelectedContacts() {
        ArrayList selected = new ArrayList();
        if (birthdayFragment != null) {
            selected
                    .addAll(birthdayFragment.getBirthdayContacts());
        }
        if (noBirthdayFragment != null) {
            selected.addAll(noBirthdayFragment
                    .getBirthdayContacts());
        }
        return selected;
    }

    /**
     * Prepares each selected Person and saves the batch with one insertAll; returns the prepared
     * list, which is empty when nothing was selected, and then nothing is written.
     */
    public ArrayList saveContacts(ArrayList selected, int type) {
        long timestamp = System.currentTimeMillis();
        ArrayList toSave = new ArrayList();
        for (Person person : (ArrayList<Person>) selected) {
            // Address-book contacts get a uuid of yab followed by their id; for example, id 42
            // gives yab42.
            if (person.getKind() == ContactKind.ADDRESS_BOOK) {
                person.setUuid("yab" + person.getId());
            }
            // Each person gets a distinct timestamp one millisecond after the previous one; for
            // example, three contacts saved at t get t, t+1 and t+2.
            person.setTimestamp(timestamp);
            // contactId must hold a decimal number, as the CONTACT_ID column read by the load task
            // does, or parseLong throws. A found photo is saved under the person's id, and the
            // result becomes the avatar.
            Bitmap photo = loadContactPhoto(Long.parseLong(person.getContactId()));
            if (photo != null) {
                person.setAvatar(ImageUtils.saveBitmap(photo,
                        person.getId() + ""));
            }
            person.setStatus(1);
            person.setType(type);
            toSave.add(person);
            timestamp++;
        }
        if (toSave.size() != 0) {
            DaoManager.getInstance().insertAll(toSave);
        }
        return toSave;
    }

    /**
     * Returns null when the contact has no photo, because the stream comes back null and
     * decodeStream returns null for it.
     */
    private Bitmap loadContactPhoto(long contactId) {
        Uri uri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts
                .openContactPhotoInputStream(getContentResolver(),
                        uri);
        return BitmapFactory.decodeStream(input);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // Item 0 is the save icon added in onCreateOptionsMenu.
        if (item.getItemId() == 0) {
            MobclickAgent.onEvent(getApplicationContext(),
                    "Import_Birthday_Adressbook", "import");
            ArrayList selected = getSelectedContacts();
            if (selected == null || selected.size() == 0) {
                showToast("未选择要导入的人");
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }
            // The type depends on how many people there would be after the import: those stored
            // plus those selected. For example, 40 stored and 20 selected give 60, which lands in
            // the middle band and gives type 9; 52 or fewer gives 137, and 122 or more gives 1.
            int count = DaoManager.getInstance().count(
                    QueryType.OPER_ALL)
                    + selected.size();
            int type;
            if (count <= 52) {
                type = 137;
            } else if (count > 52 && count < 122) {
                type = 9;
            } else {
                type = 1;
            }
            showImportDialog(selected, type);
        } else if (item.getItemId() == android.R.id.home) {
            MobclickAgent.onEvent(getApplicationContext(),
                    "Import_Birthday_Adressbook", "exit");
        }
        // Both menu branches fall through to the superclass, whose result is reported and
        // returned.
        boolean flag = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(flag));
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MobclickAgent.onEvent(getApplicationContext(),
                "Import_Birthday_Adressbook", "exit");
    }

    /**
     * The dialog starts from a Person holding a fixed date and the chosen type; the type saved is
     * read from the Person the dialog hands back to ImportConfirmListener.
     */
    public void showImportDialog(ArrayList selected, int type) {
        Person contact = new Person();
        contact.setYear(2011);
        contact.setMonth(10);
        contact.setDay(6);
        contact.setType(type);
        new AlarmDialog(this, contact, false)
                .show(new ImportConfirmListener(this, selected));
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Id 0 is what onOptionsItemSelected checks for; the title is empty, so only the icon
        // identifies the item.
        MenuItem item = menu.add(0, 0, 0, "");
        item.setIcon(R.drawable.common_save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private void checkSelection(ArrayList selected) {
        if (selected == null || selected.size() == 0) {
            return;
        }
        if (!hasNetwork()) {
        }
    }

    /**
     * Advances one page and computes its bounds, clamped to the list. With 120 contacts, page 1
     * runs from 0 to 120; page 2 gets an end of 120 and a start of 300, which is pulled back to
     * 119.
     */
    public void loadNextPage() {
        pageIndex++;
        int endIndex = pageIndex * pageSize;
        int startIndex = (pageIndex - 1) * pageSize;
        if (endIndex > pagedContacts.size()) {
            endIndex = pagedContacts.size();
        }
        if (startIndex > endIndex) {
            startIndex = endIndex - 1;
        }
        pagedContacts.subList(startIndex, endIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether or not anything was imported.
        sendBroadcast(new Intent("com.octinn.recommend"));
    }

    /** Message 1: the address book was read; the tabs are built from it. */
    static class ContactHandler extends Handler {
        final NewImportFromContactActivity a;

        ContactHandler(NewImportFromContactActivity a) {
            // Bound to the main looper, so splitContactsByCategory touches views on the UI thread
            // whichever thread sends the message.
            super(android.os.Looper.getMainLooper());
            this.a = a;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Cleared here on the main thread, after onPostExecute has already stored the
                // results on the activity.
                importing = false;
                a.splitContactsByCategory();
            }
        }
    }

    /**
     * Reads the address book (name, number and the birthday it keeps) and the names already in the
     * birthday book, which mark contacts as added.
     */
    static class LoadContactsTask extends AsyncTask<Void, Void, ArrayList> {
        final NewImportFromContactActivity a;

        LoadContactsTask(NewImportFromContactActivity a) {
            this.a = a;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background read starts.
            importing = true;
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            ArrayList<String> stored = new ArrayList<String>();
            // Identifiers of every stored person; assigned to the activity from the background
            // thread and read later by splitContactsByCategory.
            for (Person p : DaoManager.getInstance().getAllPersons()) {
                stored.addAll(p.getIdentifiers());
            }
            a.excludedNames = stored;
            // Keyed by contact id in first-seen order. The phone table has one row per number, so
            // a contact with two numbers is kept once, with the first number read.
            java.util.LinkedHashMap<String, Person> byId = new java.util.LinkedHashMap<String, Person>();
            android.database.Cursor c = a.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        String id = c.getString(0);
                        // Rows with an empty display name are dropped, as are later rows for an id
                        // already kept.
                        if (byId.containsKey(id) || TextUtils.isEmpty(c.getString(1))) {
                            continue;
                        }
                        Person p = new Person();
                        p.setContactId(id);
                        p.setName(c.getString(1));
                        p.setPhone(c.getString(2));
                        p.setKind(ContactKind.ADDRESS_BOOK);
                        byId.put(id, p);
                    }
                } finally {
                    c.close();
                }
            }
            // Only birthday events are read, and each one fills in the matching contact by id.
            android.database.Cursor b = a.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Event.START_DATE },
                    ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                    new String[] { ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                            String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) }, null);
            if (b != null) {
                try {
                    while (b.moveToNext()) {
                        Person p = byId.get(b.getString(0));
                        // Birthdays of contacts that had no phone row, and rows without a date,
                        // are ignored; the raw date text is kept beside the parsed value.
                        if (p != null && b.getString(1) != null) {
                            p.setContactBirthday(b.getString(1));
                            p.setBirthday(StringUtils.parseBirthday(b.getString(1)));
                        }
                    }
                } finally {
                    b.close();
                }
            }
            return new ArrayList<Person>(byId.values());
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            a.contacts = result;
            // A separate list holding the same Person objects, used by loadNextPage.
            a.pagedContacts = new ArrayList(result);
            // Message 1 is the only one the handler acts on, and it builds the tabs.
            a.handler.sendEmptyMessage(1);
        }
    }

    /** The three tabs' pages, titled once the counts are known. */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        final NewImportFromContactActivity a;
        final ArrayList fragments;
        String[] titles = { "有生日", "无生日", "已添加" };

        TabPagerAdapter(NewImportFromContactActivity a, FragmentManager fm, ArrayList fragments) {
            super(fm);
            this.a = a;
            this.fragments = fragments;
        }

        void setTitles(String[] titles) {
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions index the shared pageFragments list directly.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the end of the titles array get an empty title instead of an
            // exception.
            return position < titles.length ? titles[position] : "";
        }
    }

    /** Searching shows the matching contacts instead of the tabs; the clear icon shows with text. */
    static class SearchTextWatcher implements TextWatcher {
        final NewImportFromContactActivity a;
        final ImageView clearIcon;

        SearchTextWatcher(NewImportFromContactActivity a, ImageView clearIcon) {
            this.a = a;
            this.clearIcon = clearIcon;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only input counts as empty: it shows the tabs again and hides the clear
            // icon. Because filterContacts returns nothing for an empty keyword, it also empties
            // the list.
            String keyword = s.toString().trim();
            clearIcon.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);
            boolean searching = keyword.length() > 0;
            a.contactList.setVisibility(searching ? View.VISIBLE : View.GONE);
            a.viewPager.setVisibility(searching ? View.GONE : View.VISIBLE);
            a.tabIndicator.setVisibility(searching ? View.GONE : View.VISIBLE);
            ArrayList<String> rows = new ArrayList<String>();
            for (Object o : a.filterContacts(keyword)) {
                Person p = (Person) o;
                // Each row shows the name, plus two spaces and the date text when the contact has
                // a birthday.
                rows.add(p.getName() + (p.hasBirthday() ? "  " + p.getDateText() : ""));
            }
            a.contactList.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, rows));
        }
    }

    /** The clear icon empties the search. */
    static class SearchClickListener implements View.OnClickListener {
        final NewImportFromContactActivity a;
        final EditText input;

        SearchClickListener(NewImportFromContactActivity a, EditText input) {
            this.a = a;
            this.input = input;
        }

        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which restores the tabs.
            input.setText("");
        }
    }

    /**
     * "立即授权": with the address book allowed the contacts load; otherwise it is asked for (tap
     * again once allowed).
     */
    static class PermissionClickListener implements View.OnClickListener {
        final NewImportFromContactActivity a;

        PermissionClickListener(NewImportFromContactActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // When the permission is already granted, the grant is recorded in preferences before
            // loadContacts, which loads only when PrefUtils reports authorization; otherwise the
            // system request is made with code 3.
            if (ContextCompat.checkSelfPermission(a, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                a.getSharedPreferences(PrefUtils.PREFS_NAME, MODE_PRIVATE).edit()
                        .putBoolean("contacts_authorized", true).apply();
                a.loadContacts();
            } else {
                ActivityCompat.requestPermissions(a, new String[] { Manifest.permission.READ_CONTACTS }, 3);
            }
        }
    }

    /** The reminder was set: the chosen contacts are saved with it and the screen closes. */
    static class ImportConfirmListener implements AlarmDialog.OnAlarmSetListener {
        final NewImportFromContactActivity a;
        final ArrayList selected;

        ImportConfirmListener(NewImportFromContactActivity a, ArrayList selected) {
            this.a = a;
            this.selected = selected;
        }

        @Override
        public void onAlarmSet(Person person) {
            // The type is read from the Person the dialog returns, not from the one passed in.
            ArrayList saved = a.saveContacts(selected, person.getType());
            a.showToast("成功导入" + saved.size() + "人");
            a.sendBroadcast(new Intent(RecycleActivity.PersonLoadReceiver.RECEIVER_SHOULD_RELOAD_DATA));
            a.setResult(RESULT_OK);
            a.finish();
        }
    }
}
