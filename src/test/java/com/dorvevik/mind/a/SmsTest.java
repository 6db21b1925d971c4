package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.MindvoiceActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.RecordedMindvoiceActivity;
import com.dorvevik.mind.SendSmsActivity;
import com.dorvevik.mind.SmsCategoryActivity;
import com.dorvevik.mind.SmsDetailActivity;
import com.dorvevik.mind.dao.ScheduleSmsDao;
import com.dorvevik.mind.dao.SmsDao;
import com.dorvevik.mind.entity.MindVoiceInfo;
import com.dorvevik.mind.entity.SMSData;
import com.dorvevik.mind.entity.SmsMessage;
import com.dorvevik.mind.fragement.SmsListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blessing SMS, picked from the categories, sent through the phone's SMS app or scheduled. */
public class SmsTest extends AppTest {

    /** The view under root that shows exactly this text. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Starts the screen the activity asked for a result with; returns it with its request. */
    private static Activity next(Activity from, int requestCode) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), asked);
        assertEquals(requestCode, asked.requestCode);
        shadowOf(from).getNextStartedActivity(); // the same start, in the list AppHost.settle looks at
        return AppHost.launch(asked.intent);
    }

    /** The activity finished with a result: the caller receives it as Android passes it back. */
    private static void returnResult(Activity child, Activity caller, Intent started) {
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static EditText typeRecipient(Activity send, String phone) {
        EditText number = (EditText) send.findViewById(R.id.phone_num);
        number.setText(phone);
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return number;
    }

    @Test
    public void aBlessingPickedByCategoryIsSentThroughTheSmsApp() {
        Activity send = AppHost.launch(intent(SendSmsActivity.class));
        send.findViewById(R.id.lay_entry).performClick();
        Intent categoryIntent = shadowOf(send).peekNextStartedActivityForResult().intent;
        Activity categories = next(send, 1);
        assertTrue(server().calls().contains("POST a/v1/sms/categories"));
        ExpandableListView groups = (ExpandableListView) categories.findViewById(R.id.listView);
        View row = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
        find(row, "给朋友").performClick();

        Intent detailIntent = shadowOf(categories).peekNextStartedActivityForResult().intent;
        Activity detail = next(categories, 0);
        assertTrue(server().calls().contains("POST a/v1/sms/list"));
        ListView list = (ListView) detail.findViewById(R.id.listView);
        ListAdapter shown = list.getAdapter();
        int position = -1;
        for (int i = 0; i < shown.getCount(); i++) {
            Object item = shown.getItem(i);
            if (item instanceof SmsMessage && ((SmsMessage) item).getContent().startsWith("又长大一岁啦")) {
                position = i;
            }
        }
        assertTrue("the category's messages: " + AppHost.describe(detail), position >= 0);
        list.performItemClick(shown.getView(position, null, list), position, position);
        AppHost.settle(detail);
        assertTrue(server().calls().contains("POST a/v1/sms/detail"));

        returnResult(detail, categories, detailIntent);
        returnResult(categories, send, categoryIntent);
        String text = "又长大一岁啦,生日快乐,天天开心!";
        assertEquals(text, ((TextView) send.findViewById(R.id.content)).getText().toString());

        typeRecipient(send, "13800138000");
        send.findViewById(R.id.send_btn).performClick();
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        // the sent list shows it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SmsListFragment sentList = SmsListFragment.newInstance(2, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sentList).commitNow();
        ListView rows = sentList.getListView();
        StringBuilder sentTexts = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            sentTexts.append(AppHost.texts(rows.getAdapter().getView(i, null, rows)));
        }
        assertTrue(sentTexts.toString(), sentTexts.toString().contains(text));
    }

    @Test
    public void aScheduledBlessingIsKeptForItsTimeAndCanBeTakenBack() {
        // the scheduled-SMS plugin, its own app (res/values/arrays.xml plugin_packageName_list), is on the phone
        Intent plugin = new Intent("com.octinn.action.SMS_Service");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.dorvevik.sms";
        info.serviceInfo.name = "SmsPluginService";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(plugin, info);

        Activity send = AppHost.launch(intent(SendSmsActivity.class).putExtra("sms_body", "明天见,生日快乐!"));
        typeRecipient(send, "13900139000");
        ((ToggleButton) send.findViewById(R.id.sw_schedule)).setChecked(true);
        // tomorrow, 8:30 (the last day of the year: today, 23:59)
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        int hour = 8, minute = 30;
        if (at.get(Calendar.DAY_OF_YEAR) == 1) {
            at.add(Calendar.DAY_OF_MONTH, -1);
            hour = 23;
            minute = 59;
        }
        send.findViewById(R.id.tv_datepicker).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ArrayList<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(at.get(Calendar.YEAR));
        wheels.get(1).setValue(at.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(at.get(Calendar.DAY_OF_MONTH));
        find(picker.getWindow().getDecorView(), "确定").performClick();
        send.findViewById(R.id.tv_timepicker).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        send.findViewById(R.id.send_btn).performClick();
        assertEquals("定时短信保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(send).getNextStartedActivity());
        ArrayList<SmsMessage> scheduled = ScheduleSmsDao.getInstance().getAll(app());
        assertEquals(1, scheduled.size());
        SMSData kept = ScheduleSmsDao.getInstance().getSms(app(), Long.parseLong(scheduled.get(0).getId()));
        assertEquals("13900139000", kept.getPhone());
        assertEquals("明天见,生日快乐!", kept.getContent());
        Calendar sendAt = Calendar.getInstance();
        sendAt.setTimeInMillis(kept.getSendTime());
        assertEquals(at.get(Calendar.DAY_OF_YEAR), sendAt.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, sendAt.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, sendAt.get(Calendar.MINUTE));
        String summary = AppHost.texts(send.getWindow().getDecorView());
        assertTrue(summary, summary.contains(String.format("%02d:%02d", hour, minute)) && summary.contains("取消定时短信"));

        send.findViewById(R.id.cancelButton).performClick();
        assertTrue(ScheduleSmsDao.getInstance().getAll(app()).isEmpty());
    }

    @Test
    public void withoutThePluginSchedulingAsksToInstallItAndStaysOff() {
        Activity send = AppHost.launch(intent(SendSmsActivity.class).putExtra("sms_body", "生日快乐"));
        ToggleButton schedule = (ToggleButton) send.findViewById(R.id.sw_schedule);
        schedule.setChecked(true);
        assertFalse(schedule.isChecked());
        String asked = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked, asked.contains("定时短信插件"));
        assertEquals("发送短信", ((TextView) send.findViewById(R.id.send_btn)).getText().toString());
    }

    /** The downloaded plugin goes to the installer by a content URI it is let read, as Android 7 and later ask. */
    @Test
    public void theDownloadedPluginGoesToTheInstallerByAContentUriItMayRead() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "365shengri/Birthday.apk");
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), new byte[]{7});
        Activity send = AppHost.launch(intent(SendSmsActivity.class).putExtra("sms_body", "生日快乐"));
        ((ToggleButton) send.findViewById(R.id.sw_schedule)).setChecked(true);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即下载").performClick();
        AppHost.settle(send);
        Intent install = shadowOf(send).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(7, app().getContentResolver().openInputStream(install.getData()).read());
    }

    /**
     * The voice blessing is recorded while the button is held, kept with its file, and the
     * recorder screen opened again with it plays it back.
     */
    @Test
    public void aVoiceBlessingIsRecordedKeptAndPlayedBack() {
        Activity voice = AppHost.launch(intent(MindvoiceActivity.class));
        voice.findViewById(R.id.voice_send_btn).performClick();
        Intent recordIntent = shadowOf(voice).peekNextStartedActivityForResult().intent;
        Activity recorder = next(voice, 1);
        TextView hold = (TextView) recorder.findViewById(R.id.btn_voice_2);
        assertEquals("按住录音", hold.getText().toString());

        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals("松开结束", hold.getText().toString());
        Object take = ReflectionHelpers.getField(recorder, "voiceRecorder");
        ShadowMediaRecorder recording = shadowOf((MediaRecorder) ReflectionHelpers.getField(take, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recording.getAudioSource());
        String path = recording.getOutputPath();
        assertEquals(new File(app().getFilesDir(), "voice").getAbsolutePath(), new File(path).getParent());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppHost.settle(recorder); // held for more than a second
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(AppHost.describe(recorder), ((TextView) recorder.findViewById(R.id.tv_voice_time))
                .getText().toString().startsWith("已录制:"));
        assertEquals(View.GONE, hold.getVisibility());
        recorder.findViewById(R.id.btn_voice_3).performClick();
        returnResult(recorder, voice, recordIntent);
        assertTrue(voice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
        MindVoiceInfo kept = (MindVoiceInfo) shadowOf(voice).getResultIntent().getSerializableExtra("MindVoiceInfo");
        assertNotNull("the caller reads the recording under MindVoiceInfo", kept);
        assertEquals(path, kept.getVoicePath());

        // opened again with the recording, the screen plays it back
        Activity again = AppHost.launch(intent(MindvoiceActivity.class).putExtra("MindVoiceInfo", kept));
        again.findViewById(R.id.voice_send_btn).performClick();
        Activity player = next(again, 1);
        assertEquals(View.VISIBLE, player.findViewById(R.id.voice_play_layout).getVisibility());
        View play = player.findViewById(R.id.iv_play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("stop", play.getTag());
        assertEquals("0″", ((TextView) player.findViewById(R.id.tv_start_time)).getText().toString());
        AppHost.settle(player);
        assertEquals("play", play.getTag());
        assertEquals("0:03", ((TextView) player.findViewById(R.id.tv_end_time)).getText().toString());
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static void collect(View v, ArrayList<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
