package com.brivatia.sunlogin.bean;

/**
 * Content of a local notification: the title and text shown, the event (ACTION_TYPE) and the
 * target URL (ACTION_OPEN_URL) put on the intent that opens the app.
 */
public class NoticeBean {

    private String title;
    private String message;
    private String event;
    private String target;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "NoticeBean{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", event='" + event + '\'' +
                ", target='" + target + '\'' +
                '}';
    }
}
