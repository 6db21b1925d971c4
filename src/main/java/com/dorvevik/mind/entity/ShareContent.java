package com.dorvevik.mind.entity;

import java.io.File;
import java.io.Serializable;

public class ShareContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imagePath;
    private String imageUrl;
    private String picUrl;
    private String text;
    private String thumbUrl;
    private String title;
    private String type;
    private String cardName;
    private String channel;
    private String content;
    private String description;
    private String event;
    private String from;
    private int iconRes;
    /** WeChat scene to share to: -1 lets the share call decide. */
    private int scene = -1;
    private String link;
    private String miniProgramPath;
    private String miniProgramUserName;
    private String oiEvent;
    private String picPath;
    private String qrCode;
    private String qrCodeBgUrl;
    private String qrCodeUrl;
    private String source;
    private String summary;
    private String tag;
    private File thumbFile;
    private String url;

    public ShareContent() {
    }

    /** The background image under the QR code. */
    public String getBottomImageUrl() {
        return qrCodeBgUrl;
    }

    /** The local image to share, or null when there is no path. */
    public File getImageFile() {
        return imagePath == null ? null : new File(imagePath);
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /** The platforms to offer, comma separated, as given in the type. */
    public String getPlatforms() {
        return type;
    }

    public String getQrCodeText() {
        return qrCode;
    }

    public String getQrImageUrl() {
        return qrCodeUrl;
    }

    /** The text to share: the text, else the content, description or summary. */
    public String getText() {
        if (text != null && text.length() > 0) {
            return text;
        }
        if (content != null && content.length() > 0) {
            return content;
        }
        if (description != null && description.length() > 0) {
            return description;
        }
        return summary;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setMiniProgramUserName(String miniProgramUserName) {
        this.miniProgramUserName = miniProgramUserName;
    }

    public void setOiEvent(String oiEvent) {
        this.oiEvent = oiEvent;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setQrCodeBgUrl(String qrCodeBgUrl) {
        this.qrCodeBgUrl = qrCodeBgUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The link with the platform it is shared to added as the "from" parameter. */
    public String getLink(String platform) {
        String base = link != null ? link : url;
        if (base == null || base.length() == 0) {
            return "";
        }
        return base + (base.contains("?") ? "&" : "?") + "from=" + platform;
    }

    public String getShareUrl(String platform) {
        return getLink(platform);
    }

    public String getUrl() {
        return url != null ? url : link;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getScene() {
        return scene;
    }

    public File getThumbFile() {
        return thumbFile;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getChannel() {
        return channel;
    }

    /** The WeChat scene to share to. */
    public void setScene(int scene) {
        this.scene = scene;
    }

    /** The thumbnail from a file path; null clears it. */
    public void setThumbPath(String thumbPath) {
        this.thumbFile = thumbPath == null ? null : new File(thumbPath);
    }
}
