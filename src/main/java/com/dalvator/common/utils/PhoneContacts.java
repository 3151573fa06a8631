package com.dalvator.common.utils;

/**
 * One contact from the phone's address book, and what the server knows of the same number
 * (name, image, whether the person is already among the server's contacts).
 */
public class PhoneContacts {
    public String name;
    public String phone;
    public String pinYinFirst = "";
    public String serviceNickName;
    public String imgUrl;
    public boolean insertServiceContacts = false;

    public PhoneContacts(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPinYinFirst() {
        return pinYinFirst;
    }

    public void setPinYinFirst(String pinYinFirst) {
        this.pinYinFirst = pinYinFirst;
    }

    public String getServiceNickName() {
        return serviceNickName;
    }

    public void setServiceNickName(String serviceNickName) {
        this.serviceNickName = serviceNickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isInsertServiceContacts() {
        return insertServiceContacts;
    }

    public void setInsertServiceContacts(boolean insertServiceContacts) {
        this.insertServiceContacts = insertServiceContacts;
    }
}
