/*
 * Receives the fund password string once a PasswordKeyboard holds six digits.
 */
package com.selvolio.chainup.contract.widget.listener;

/** Gets the fund password typed on a PasswordKeyboard. */
public interface PasswordInputListener {
    void onPasswordEntered(String password);
}
