package com.dorvevik.mind.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Person;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the reminder book and the server's copy in step (a/v1/contacts/upload and
 * a/v1/contacts/list) while a progress dialog shows. The caller's callback hears the server's
 * answer after the local book has been updated.
 */
public class ProgressHelper {

    static final String MERGE = "merge";
    static final String REPLACE = "replace";

    private final Context context;
    private Dialog dialog;

    public ProgressHelper(Context context) {
        this.context = context;
    }

    private void showProgress(String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = DialogUtils.createLoadingDialog(context, message);
            dialog.show();
        }
    }

    private void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        dialog = null;
    }

    private static ArrayList<Person> localRecords() {
        return DaoManager.getInstance().query(QueryType.OPER_ALL);
    }

    /** Sends every local record to the server, replacing the server's copy. */
    public void backup(ApiCallback callback) {
        send(REPLACE, "正在备份...", callback);
    }

    /** Sends the local records to the server, merged into what it keeps. */
    public void upload(ApiCallback callback) {
        send(MERGE, "正在上传...", callback);
    }

    private void send(String mode, String message, final ApiCallback callback) {
        showProgress(message);
        ApiClient.uploadContacts(localRecords(), mode, new Forward(callback) {
            @Override
            void onDone(Object parsed) {
                keepServerIds(parsed);
                PrefUtils.setDataChanged(false);
                PrefUtils.setLastSyncTime(context, System.currentTimeMillis());
            }
        });
    }

    /**
     * Fetches the server's records. With merge they are added to the local book (records already
     * kept are left); otherwise they replace it.
     */
    public void restore(final boolean merge, final ApiCallback callback) {
        showProgress("正在恢复...");
        ApiClient.getContacts(new Forward(callback) {
            @Override
            void onDone(Object parsed) {
                saveServerRecords(parsed, merge);
            }
        });
    }

    /** After signing in: the server's records are merged in, then the local book is sent back. */
    public void start(final ApiCallback callback) {
        start(true, callback);
    }

    /** As start(callback); quiet leaves out the progress dialog. */
    public void start(boolean quiet, final ApiCallback callback) {
        if (!quiet) {
            showProgress("正在同步...");
        }
        ApiClient.getContacts(new ApiCallback() {
            @Override
            public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
                saveServerRecords(parsed, true);
                ApiClient.uploadContacts(localRecords(), MERGE, new Forward(callback) {
                    @Override
                    void onDone(Object parsedUpload) {
                        keepServerIds(parsedUpload);
                        PrefUtils.setDataChanged(false);
                        PrefUtils.setLastSyncTime(context, System.currentTimeMillis());
                    }
                });
            }

            @Override
            public void handleFailure(int status, String msg, boolean network) {
                hideProgress();
                if (callback != null) {
                    callback.handleFailure(status, msg, network);
                }
            }
        });
    }

    /** Each local record keeps the server id of the uploaded record with its uuid. */
    void keepServerIds(Object parsed) {
        if (!(parsed instanceof List)) {
            return;
        }
        HashMap<String, String> ids = new HashMap<>();
        for (Object o : (List<?>) parsed) {
            if (o instanceof Person && !TextUtils.isEmpty(((Person) o).getUuid())) {
                ids.put(((Person) o).getUuid(), ((Person) o).getRemoteId());
            }
        }
        for (Person p : localRecords()) {
            String id = ids.get(p.getUuid());
            if (id != null && !id.equals(p.getRemoteId())) {
                p.setRemoteId(id);
                DaoManager.getInstance().update(p, false);
            }
        }
    }

    /** Adds the server's records; without merge the local ones go first. */
    void saveServerRecords(Object parsed, boolean merge) {
        if (!(parsed instanceof List)) {
            return;
        }
        DaoManager dao = DaoManager.getInstance();
        ArrayList<Person> incoming = new ArrayList<>();
        HashSet<String> keptRemoteIds = new HashSet<>();
        if (merge) {
            for (Person p : localRecords()) {
                if (!TextUtils.isEmpty(p.getRemoteId())) {
                    keptRemoteIds.add(p.getRemoteId());
                }
            }
        } else {
            for (Person p : localRecords()) {
                dao.deletePerson(p, false);
            }
        }
        for (Object o : (List<?>) parsed) {
            if (!(o instanceof Person)) {
                continue;
            }
            Person p = (Person) o;
            if (merge && ((!TextUtils.isEmpty(p.getRemoteId()) && keptRemoteIds.contains(p.getRemoteId()))
                    || dao.exists(p))) {
                continue;
            }
            p.setLocalId(0);
            incoming.add(p);
        }
        if (!incoming.isEmpty()) {
            dao.insertAll(incoming);
        }
    }

    /** Closes the dialog, lets onDone act on a success and hands the answer on. */
    abstract class Forward extends ApiCallback {
        private final ApiCallback callback;

        Forward(ApiCallback callback) {
            this.callback = callback;
        }

        abstract void onDone(Object parsed);

        @Override
        public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
            hideProgress();
            onDone(parsed);
            if (callback != null) {
                callback.handleResult(status, data, raw, parsed);
            }
        }

        @Override
        public void handleFailure(int status, String msg, boolean network) {
            hideProgress();
            if (callback != null) {
                callback.handleFailure(status, msg, network);
            }
        }
    }
}
