/*
 * Lists local birthdays that were never uploaded and, separately, those changed since the last
 * sync, and uploads both with one button. LoadLocalTask splits the DAO's records off the main
 * thread, then fills newBirthdays and modifiedBirthdays, builds displayItems and attaches
 * BirthdayListAdapter, which draws each row from those two lists by position. refreshUploadButton
 * shows the pending total or the done state. A tap runs ProgressHelper.upload when logged in,
 * guarded by isUploading, and opens the birthday settings otherwise. UploadCallback empties both
 * lists on success.
 */
package com.dorvevik.mind;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.entity.ListItem;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ProgressHelper;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.dao.DaoManager;

public class OverviewActivity extends BaseActivity {

    LinearLayout uploadBar;
    ListView listView;
    TextView uploadButton;
    /**
     * Replaced by LoadLocalTask's result and cleared after a successful upload.
     */
    ArrayList newBirthdays = new ArrayList();
    ArrayList modifiedBirthdays = new ArrayList();
    /**
     * Cached by refreshUploadButton; UploadClickListener reads this instead of the list size.
     */
    int modifiedCount;
    BirthdayListAdapter itemAdapter;
    String pageName = "OverviewActivity";
    private ProgressHelper uploader;
    private int newCount;
    /**
     * Set while an upload runs, so repeated taps do not start a second one.
     */
    boolean isUploading = false;
    /**
     * One entry per list row; the adapter's getCount depends on it, so it is rebuilt whenever the
     * two lists change.
     */
    ArrayList displayItems = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_overview);
        setTitle("上传本地生日变动");
        listView = (ListView) findViewById(R.id.lv_overview);
        uploadButton = (TextView) findViewById(R.id.btn_upload);
        uploadBar = (LinearLayout) findViewById(R.id.layout_upload);
        uploader = new ProgressHelper(this);
        new LoadLocalTask(this).execute();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    final void refreshUploadButton() {
        modifiedCount = modifiedBirthdays.size();
        newCount = newBirthdays.size();
        int total = modifiedCount + newCount;
        // With 2 modified and 3 new the button reads "立即上传(5)"; zero of both switches to the done
        // state.
        if (modifiedCount + newCount > 0) {
            uploadButton.setText("立即上传(" + total + ")");
        } else {
            showUploadDone();
        }
        // A new listener is set on each refresh; taps with nothing to upload return early inside
        // it.
        uploadBar.setOnClickListener(new UploadClickListener(this));
    }

    final void showUploadDone() {
        uploadButton.setTextColor(getResources().getColor(R.color.gray));
        uploadButton.setText("上传完成");
        Drawable drawable = getResources().getDrawable(R.drawable.done_mark);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        uploadButton.setCompoundDrawables(drawable, null, null, null);
        uploadBar.setBackgroundColor(getResources().getColor(R.color.common_bg));
        // Stops taps once done; the listener's own zero check covers the same case.
        uploadBar.setClickable(false);
    }

    final void startUpload() {
        uploadButton.setText("上传中...");
        uploader.upload(new UploadCallback(this));
    }

    final void updateEmptyView() {
        // Reads newCount, so it must run after refreshUploadButton has updated it.
        findViewById(R.id.empty_view).setVisibility(newCount == 0 ? View.VISIBLE : View.GONE);
    }

    final void openBirthdaySettings() {
        PrefUtils.openBirthdaySettings(this);
    }

    // Builds the header, the local entries and the modified entries grouped four per row
    private ArrayList buildDisplayList(ArrayList newList, ArrayList modifiedList) {
        ArrayList items = new ArrayList();
        appendLocalItems(newList, items);
        if (modifiedList != null && modifiedList.size() != 0) {
            ListItem item = new ListItem();
            item.setType(2);
            items.add(item);
            ArrayList persons = new ArrayList();
            ListItem group = new ListItem();
            group.setType(3);
            // Groups the modified persons into rows of four: 6 persons flush one row at k=3 and a
            // row of 2 at the last index k=5.
            int k = 0;
            do {
                if (k >= modifiedList.size()) {
                    break;
                }
                persons.add((Person) modifiedList.get(k));
                // The last-index test flushes a partial group, so trailing persons are not lost.
                if (persons.size() == 4 || k == modifiedList.size() - 1) {
                    group.setPersons(persons);
                    items.add(group);
                    // Fresh objects after each flush, because the group just added keeps its
                    // persons list.
                    group = new ListItem();
                    group.setType(3);
                    persons = new ArrayList();
                }
                k++;
            } while (true);
        }
        return items;
    }

    /**
     * Always adds the type-0 header, even with no new birthdays, so the adapter's position 0
     * exists.
     */
    final void appendLocalItems(ArrayList newList, ArrayList items) {
        ListItem item = new ListItem();
        item.setType(0);
        items.add(item);
        if (newList != null && newList.size() != 0) {
            for (int k = 0; k < newList.size(); k++) {
                Person p = (Person) newList.get(k);
                item = new ListItem();
                item.setPerson(p);
                item.setType(1);
                // Marks the ends of the run; a single entry is both first and last.
                item.setFirst(k == 0);
                item.setLast(k == newList.size() - 1);
                items.add(item);
            }
        }
    }

    /**
     * Splits the local birthdays: never uploaded (no server id) are new, uploaded ones changed
     * since the last sync are modified.
     */
    static class LoadLocalTask extends AsyncTask<Void, Void, ArrayList[]> {
        final OverviewActivity a;

        LoadLocalTask(OverviewActivity a) {
            this.a = a;
        }

        @Override
        protected ArrayList[] doInBackground(Void... params) {
            ArrayList<Person> created = new ArrayList<Person>();
            ArrayList<Person> modified = new ArrayList<Person>();
            // Uploaded records with a timestamp later than this count as modified.
            long lastSync = PrefUtils.getLastSyncTime();
            ArrayList<Person> all = DaoManager.getInstance().getAll();
            // A null result from the DAO is treated as no records.
            for (Person person : all != null ? all : new ArrayList<Person>()) {
                // No server id means never uploaded, so the record is new whatever its timestamp.
                if (TextUtils.isEmpty(person.getServerId())) {
                    created.add(person);
                } else if (person.getTimestamp() > lastSync) {
                    modified.add(person);
                }
            }
            return new ArrayList[] { created, modified };
        }

        @Override
        protected void onPostExecute(ArrayList[] lists) {
            // Loading may end after the activity started closing; its views are not touched then.
            if (a.isFinishing()) {
                return;
            }
            a.newBirthdays = lists[0];
            a.modifiedBirthdays = lists[1];
            // Order matters: refreshUploadButton sets newCount, which updateEmptyView then reads.
            a.displayItems = a.buildDisplayList(a.newBirthdays, a.modifiedBirthdays);
            a.refreshUploadButton();
            a.updateEmptyView();
            a.itemAdapter = new BirthdayListAdapter(a);
            a.listView.setAdapter(a.itemAdapter);
        }
    }

    /**
     * The rows of displayItems: the new-birthdays header, one row a new birthday, then (when
     * there are any) the modified header and rows of up to four modified names.
     */
    static class BirthdayListAdapter extends BaseAdapter {
        final OverviewActivity a;

        BirthdayListAdapter(OverviewActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return a.displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            TextView text = (TextView) convertView;
            // Positions map onto the two lists as buildDisplayList lays out displayItems: 0
            // header, 1..newCount new rows, newCount+1 modified header, then rows of four.
            int newCount = a.newBirthdays.size();
            if (position == 0) {
                text.setText("新增的生日(" + newCount + ")");
            } else if (position <= newCount) {
                Person person = (Person) a.newBirthdays.get(position - 1);
                text.setText(person.getName() + "  " + person.getDateText());
            } else if (position == newCount + 1) {
                text.setText("修改的生日(" + a.modifiedBirthdays.size() + ")");
            } else {
                // With newCount 3, position 5 is the first group row: (5-3-2)*4 = 0, so it shows
                // modified names 0 to 3; position 6 starts at 4.
                int start = (position - newCount - 2) * 4;
                StringBuilder names = new StringBuilder();
                // Stops at the list end, so the last row may hold fewer than four names.
                for (int i = start; i < start + 4 && i < a.modifiedBirthdays.size(); i++) {
                    if (names.length() > 0) {
                        names.append("、");
                    }
                    names.append(((Person) a.modifiedBirthdays.get(i)).getName());
                }
                text.setText(names);
            }
            return convertView;
        }
    }

    /** Uploads the changes once (not while an upload runs, nor after it finished). */
    static class UploadClickListener implements View.OnClickListener {
        final OverviewActivity a;

        UploadClickListener(OverviewActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Nothing pending or an upload already running: the tap is ignored.
            if (a.isUploading || a.modifiedCount + a.newBirthdays.size() == 0) {
                return;
            }
            // Without a login the settings screen opens, and isUploading stays false.
            if (!a.isLoggedIn()) {
                a.openBirthdaySettings();
                return;
            }
            a.isUploading = true;
            a.startUpload();
        }
    }

    /** The upload ended: done state, or the button back with the error. */
    static class UploadCallback extends ApiCallback {
        final OverviewActivity a;

        UploadCallback(OverviewActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            // Cleared before the finishing check, so the flag is reset even when the screen is
            // closing.
            a.isUploading = false;
            if (a.isFinishing()) {
                return;
            }
            a.newBirthdays.clear();
            a.modifiedBirthdays.clear();
            // With both lists empty only the new-birthdays header row remains.
            a.displayItems = a.buildDisplayList(a.newBirthdays, a.modifiedBirthdays);
            a.itemAdapter.notifyDataSetChanged();
            // Both lists are now empty, so this switches the button to the done state.
            a.refreshUploadButton();
            a.showShortToast("上传成功");
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.isUploading = false;
            if (!a.isFinishing()) {
                // Puts back the "立即上传(n)" text that startUpload replaced with "上传中...".
                a.refreshUploadButton();
                a.showShortToast(msg);
            }
        }
    }
}
