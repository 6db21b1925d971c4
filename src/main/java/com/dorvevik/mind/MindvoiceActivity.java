package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;

import com.dorvevik.mind.entity.MindVoiceInfo;
import android.view.View;

/**
 * 语音祝福。
 */
public class MindvoiceActivity extends BaseActivity {

	MindVoiceInfo voiceInfo;
	private final int requestCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindvoice);
	    setTitle("语音祝福");
	    loadVoiceInfo();
    }
    
    public void loadVoiceInfo(){
        // Falls back to an empty MindVoiceInfo, so voiceInfo is non-null after this call.
        voiceInfo = (MindVoiceInfo) getIntent().getSerializableExtra("MindVoiceInfo");
        if (voiceInfo == null) {
            voiceInfo = new MindVoiceInfo();
        }
        findViewById(R.id.voice_send_btn).setOnClickListener(new VoiceSendClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 1, including a cancel, is passed up with the child's
        // result code and data, and this screen then closes.
        if (requestCode == this.requestCode) {
	        setResult(resultCode, data);
	        finish();
        }
    }

    /** Opens the recorder with the blessing being written; its result comes back to onActivityResult. */
    static class VoiceSendClickListener implements View.OnClickListener {
        final MindvoiceActivity a;

        VoiceSendClickListener(MindvoiceActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(a, RecordedMindvoiceActivity.class);
            intent.putExtra("MindVoiceInfo", a.voiceInfo);
            a.startActivityForResult(intent, a.requestCode);
        }
    }
}
