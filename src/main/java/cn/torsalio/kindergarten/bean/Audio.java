/*
 * Maps one voice attachment to a row of an ORMLite table. The implicit no-argument constructor and
 * the annotated fields are what ORMLite needs to build rows and objects.
 */
package cn.torsalio.kindergarten.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A voice attachment (table audio), owned by the message whose msgId is in foreign_id.
 */
@DatabaseTable(tableName = "audio")
public class Audio {
    /**
     * The database assigns id on insert and nothing here reads it back. The link to a message is
     * foreign_id, which holds that message's msgId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String foreign_id;
    @DatabaseField
    private String url;
    @DatabaseField
    private int duration;
    @DatabaseField
    private String filePath;

    public String getForeign_id() {
        return foreign_id;
    }

    public void setForeign_id(String foreign_id) {
        this.foreign_id = foreign_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
