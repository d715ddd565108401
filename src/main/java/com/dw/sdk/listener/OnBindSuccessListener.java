package com.dw.sdk.listener;

/**
 * Told by the bind screens when a phone number has been bound to the account.
 */
public interface OnBindSuccessListener {
    /**
     * phone is the number as typed into the bind screen's phone field.
     */
    void onBindSuccess(String phone);
}
