// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model;

/** The phone channel (type 5). */
public class PhoneChannel extends NRChannel {
    private String phoneNumber;

    public PhoneChannel() {
    }

    public PhoneChannel(String name, String text, String buttonText, String icon, String phoneNumber) {
        super(5, name, text, buttonText, icon, null);
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
