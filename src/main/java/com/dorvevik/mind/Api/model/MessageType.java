package com.dorvevik.mind.Api.model;

/**
 * One message type of the message centre with its latest content and unread count.
 */
public class MessageType {

    private int type;
    private String type_name;
    private String content;
    private String add_time;
    private int not_read_num;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getNot_read_num() {
        return not_read_num;
    }

    public void setNot_read_num(int not_read_num) {
        this.not_read_num = not_read_num;
    }
}
