/*
 * Holds one call log entry for DialAdapter: id, number, name, call type, the date as display text
 * and a long value next to it. DialAdapter shows the name and the date text and switches on the
 * type.
 */
package com.solmetra.dialback.model;

/**
 * 通话记录
 */
public class CallLogBean {
    private int id;
    private String number;
    private String name;
    // CallLog.Calls type: incoming, outgoing or missed
    private int type;
    /**
     * Shown as is by DialAdapter, which does no date formatting of its own.
     */
    private String date;
    private long dateLong;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateLong() {
        return dateLong;
    }

    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }
}
