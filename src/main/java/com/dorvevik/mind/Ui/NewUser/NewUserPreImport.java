/*
 * Entry screen of the contact import step, with a back button, a skip-to-home text and an import
 * button. The import button probes the phone's contact rows. A failed or empty query, including a
 * SecurityException when contacts can't be read, opens NewUserNoPermission; otherwise
 * NewUserImport opens, and both are started under request 2008. An OK result from either closes
 * this screen with OK. Result 10000 moves on to NewUserNoContact under the same code, and that
 * screen's OK is then passed up the same way. The nested NewUserNoPermission reuses the layout and
 * reports back only through those result codes.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

public class NewUserPreImport extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private View titleDivider;
    private Button importBtn;
    private TextView rightTV;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Every child of this screen is started with 2008, so one case handles them all. Any
            // result other than OK or 10000, such as a back press, leaves the user here to try
            // again.
            case 2008:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == 10000) {
                    // NewUserNoContact is started without extras, so both parents start there as
                    // not added.
                    startAnimatedActivityForResult(new Intent(this, NewUserNoContact.class), 2008);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_1:
                finish();
                break;
            case R.id.title_right_text_1:
                // Skipping reports OK, the same as a finished import, so the caller goes on as if
                // this step were done.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.newuser_preimport_import_button:
                Cursor cursor = null;
                try {
                    // Only the row count is used, and the cursor is closed below whichever screen
                    // opens. The sort order plays no part in the count.
                    cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name COLLATE LOCALIZED ASC");
                } catch (SecurityException e) {
                    cursor = null;
                }
                // A null cursor (query failed or was denied) and zero rows lead to the same
                // screen, so a phone with no phone rows is handled like a missing permission.
                if(cursor == null || cursor.getCount() <= 0){
                    Intent intent = new Intent(this, NewUserNoPermission.class);
                    startAnimatedActivityForResult(intent, 2008);
                }else{
                    Intent intent = new Intent(this, NewUserImport.class);
                    startAnimatedActivityForResult(intent, 2008);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_preimport);
        initTitle();
        initViews();
        initData();
        initListener();
    }

    /**
     * The title bar views come from the shared title layout. The divider is hidden and the right
     * text becomes the skip-to-home link.
     */
    private void initTitle() {
        backBtn = (ImageButton) find(R.id.title_left_1);
        backBtn.setImageResource(R.mipmap.icon_back);
        titleDivider = find(R.id.title_divider);
        titleDivider.setVisibility(View.GONE);
        rightTV = (TextView) find(R.id.title_right_text_1);
        rightTV.setText("直接进首页");
        rightTV.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        rightTV.setOnClickListener(this);
    }

    private void initViews() {
        importBtn = (Button) find(R.id.newuser_preimport_import_button);
        importBtn.setOnClickListener(this);
    }

    private void initData() {

    }

    private void initListener() {

    }

    /**
     * Shown when the phone's contacts could not be read (no permission, or no phone rows). The
     * user can grant the permission (asked here, or in the system's app page) and then goes on to
     * NewUserImport; the skip text returns 10000, which sends NewUserPreImport on to
     * NewUserNoContact. Results of NewUserImport are passed up unchanged.
     */
    public static class NewUserNoPermission extends BaseFragmentActivity implements View.OnClickListener {
        /**
         * Separate codes keep the permission prompt, the system settings page and the 2008
         * children apart in the callbacks.
         */
        private static final int PERMISSION_REQUEST = 2010;
        private static final int SETTINGS_REQUEST = 2009;
        private ImageButton backBtn;
        private TextView rightTV;
        private Button permissionBtn;
        /** Whether the system permission prompt was shown from this screen. */
        private boolean askedOnce = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Same page as NewUserPreImport: title bar and one button.
            setContentView(R.layout.activity_newuser_preimport);
            backBtn = (ImageButton) find(R.id.title_left_1);
            backBtn.setImageResource(R.mipmap.icon_back);
            find(R.id.title_divider).setVisibility(View.GONE);
            rightTV = (TextView) find(R.id.title_right_text_1);
            rightTV.setText("跳过");
            rightTV.setVisibility(View.VISIBLE);
            permissionBtn = (Button) find(R.id.newuser_preimport_import_button);
            permissionBtn.setText("开启通讯录权限");
            backBtn.setOnClickListener(this);
            rightTV.setOnClickListener(this);
            permissionBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_1:
                    finish();
                    break;
                case R.id.title_right_text_1:
                    // 没有通讯录: add the parents by hand instead
                    setResult(10000);
                    finish();
                    break;
                case R.id.newuser_preimport_import_button:
                    // Three ways on: import straight away when the permission is held. Otherwise
                    // show the system prompt if Android reports that a rationale is due or this
                    // screen hasn't asked yet. Failing both, open the app's settings page.
                    if (hasContactsPermission()) {
                        importContacts();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                            || !askedOnce) {
                        // Asked here once; after a refusal the system page is the way to it.
                        askedOnce = true;
                        requestContanctsPermission(PERMISSION_REQUEST);
                    } else {
                        openAppSettings();
                    }
                    break;
            }
        }

        // 打开系统的应用详情页, where the permission can be switched on
        private void openAppSettings() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package" scheme with this app's package name makes the details page open on
            // this app.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, SETTINGS_REQUEST);
        }

        /**
         * Counts the phone rows as NewUserPreImport does; with any row the import list opens.
         */
        private void importContacts() {
            Cursor cursor = null;
            int count = 0;
            try {
                // Unlike NewUserPreImport, this query has no sort order, since only the count
                // matters. The count is taken before the finally block closes the cursor.
                cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                count = cursor == null ? 0 : cursor.getCount();
            } catch (SecurityException e) {
                count = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Zero rows after the permission is granted keep the user here with a toast instead of
            // opening an empty import list.
            if (count > 0) {
                startAnimatedActivityForResult(new Intent(this, NewUserImport.class), 2008);
            } else {
                showToast("没有读取到联系人，请检查通讯录权限");
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == PERMISSION_REQUEST) {
                // An empty grantResults array, which Android can deliver when the request is
                // interrupted, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importContacts();
                } else {
                    // A refusal goes straight to the system settings page rather than back to the
                    // button.
                    openAppSettings();
                }
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case SETTINGS_REQUEST:
                    // Back from the system page: go on only if the permission is now on.
                    if (hasContactsPermission()) {
                        importContacts();
                    }
                    break;
                case 2008:
                    // OK and 10000 are both passed up unchanged, so NewUserPreImport can tell a
                    // finished import from the skip. Any other result keeps this screen open.
                    if (resultCode == RESULT_OK || resultCode == 10000) {
                        setResult(resultCode);
                        finish();
                    }
                    break;
            }
        }
    }
}
