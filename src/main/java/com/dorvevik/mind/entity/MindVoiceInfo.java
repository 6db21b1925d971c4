package com.dorvevik.mind.entity;

import java.io.Serializable;

public class MindVoiceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subtitle;
    private String title;
    private String voicePath;
    private String voiceUrl;
    private boolean shown;

    public MindVoiceInfo() {
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public boolean isShown() {
        return shown;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

}
