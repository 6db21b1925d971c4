package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.GiftStyleInfo;
import com.dorvevik.mind.entity.MindCardInfo;
import com.dorvevik.mind.entity.MindVoiceInfo;

import java.io.Serializable;

/**
 * The extras a goods item offers (card, voice message, gift wrapping), by their skus.
 */
public class MindInfoResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private MindCardInfo cardInfo;
    private MindVoiceInfo voiceInfo;
    private GiftStyleInfo giftStyleInfo;

    public MindCardInfo getCardInfo() {
        return cardInfo;
    }

    public MindVoiceInfo getVoiceInfo() {
        return voiceInfo;
    }

    public GiftStyleInfo getGiftStyleInfo() {
        return giftStyleInfo;
    }
}
