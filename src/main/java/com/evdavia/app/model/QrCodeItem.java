package com.evdavia.app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A captured QR code that is not an Evdavia document, kept on the device (table captured_qr_codes,
 * migration M21). The type is "TEXT", "URL" or "VCARD"; the content is the scanned text.
 */
@Table("captured_qr_codes")
public class QrCodeItem extends Model implements Serializable {

    @Key
    @AutoIncrement
    @Column("id")
    private long id;

    @Column("type")
    private String type;

    @Column("title")
    private String title;

    @Column("content")
    private String content;

    /**
     * UTC "yyyy-MM-dd HH:mm:ss", the form of the column's CURRENT_TIMESTAMP default. It is set here
     * because a save writes every column, so the default would never apply.
     */
    @Column("captured_date")
    private String capturedDate;

    public QrCodeItem() {
    }

    public QrCodeItem(String type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.capturedDate = format.format(new Date());
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getCapturedDate() {
        return capturedDate;
    }
}
