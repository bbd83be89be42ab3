/*
 * Carries one EventType fixed at construction, plus an id, label, detail and note that senders
 * fill in through setters. Until they are set, the id reads 0 and the strings read null. The
 * favorites code in PopupActionHandler sets only the id.
 */
package com.obralix.music.events;

public class MusicEvent {

    private final EventType type;
    private long id;
    private String label;
    private String detail;
    private String note;

    public MusicEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
