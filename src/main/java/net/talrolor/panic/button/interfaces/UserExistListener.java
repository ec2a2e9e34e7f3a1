/*
 * Callback that reports whether a user exists, with an id and message.
 */
package net.talrolor.panic.button.interfaces;

public interface UserExistListener {
    void isUserExist(boolean error, int id, String message);
}
