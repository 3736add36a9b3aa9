/*
 * Holds one contact: id, display name, phone number and pinyin forms of the name.
 * ContactListAdapter shows the name and number and groups by the first letter of pinyin, turning
 * an empty, null or non-letter pinyin into #.
 */
package com.solmetra.dialback.model;

/**
 * 联系人
 */
public class ContactBean {
    private long contactId;
    private String displayName;
    private String phoneNum;
    /**
     * Only its first character matters to ContactListAdapter, which upper-cases it, so lower-case
     * pinyin groups the same as upper-case.
     */
    private String pinyin;
    private String pinyinShort;
    // Where each initial of pinyinShort stands in pinyin
    private int[] pinyinShortIndex;

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyinShort() {
        return pinyinShort;
    }

    public void setPinyinShort(String pinyinShort) {
        this.pinyinShort = pinyinShort;
    }

    public int[] getPinyinShortIndex() {
        return pinyinShortIndex;
    }

    public void setPinyinShortIndex(int[] pinyinShortIndex) {
        this.pinyinShortIndex = pinyinShortIndex;
    }
}
