package com.dorvazo.kl_ocr.model;

/**
 * One saved record: type is the request code of the recognition as text, content a JSON list of
 * SaveContentItem.
 */
public class SaveDbData {

    private String id;
    private String type;
    private String title;
    private String date;
    private String content;

    public SaveDbData(String id, String type, String title, String date, String content) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.date = date;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
