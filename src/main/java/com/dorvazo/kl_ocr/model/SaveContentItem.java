package com.dorvazo.kl_ocr.model;

/**
 * One image of a saved record: its file path and its recognised lines (content, a JSON list of
 * OcrItem).
 */
public class SaveContentItem {

    private String id;
    private String path;
    private String content;

    public SaveContentItem(String id, String path, String content) {
        this.id = id;
        this.path = path;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
