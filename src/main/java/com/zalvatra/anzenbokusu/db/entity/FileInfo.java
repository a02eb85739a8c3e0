/*
 * Stored file row that adds the file's original path and a checked flag to the id and account it
 * inherits from AccountEntity.
 */
package com.zalvatra.anzenbokusu.db.entity;

public class FileInfo extends AccountEntity {
    private String originPath;
    private boolean checked;

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
