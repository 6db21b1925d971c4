package com.dorvevik.mind.entity;

import java.io.Serializable;

public class OrderDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private int anonymous;
    private String contact;
    private int extraCount;
    private String message;
    private int messageChecked;
    private int packageCount;
    private int pieceCount;
    private String pieceNumbers;
    private String remark;
    private String selectedNumbers;
    private String id;
    private double total;

    public OrderDetail() {
    }

    public int getAnonymous() {
        return anonymous;
    }

    public String getContact() {
        return contact;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageChecked() {
        return messageChecked;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public int getPieceCount() {
        return pieceCount;
    }

    public String getPieceNumbers() {
        return pieceNumbers;
    }

    public String getRemark() {
        return remark;
    }

    public String getSelectedNumbers() {
        return selectedNumbers;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageChecked(int messageChecked) {
        this.messageChecked = messageChecked;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public void setPieceCount(int pieceCount) {
        this.pieceCount = pieceCount;
    }

    public void setPieceNumbers(String pieceNumbers) {
        this.pieceNumbers = pieceNumbers;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelectedNumbers(String selectedNumbers) {
        this.selectedNumbers = selectedNumbers;
    }

    public void setTotal(double total) {
        this.total = total;
    }

}
