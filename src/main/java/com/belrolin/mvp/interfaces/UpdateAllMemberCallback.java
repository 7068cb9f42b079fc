/*
 * Callback that passes one user id to whoever implements it.
 */
package com.belrolin.mvp.interfaces;

public interface UpdateAllMemberCallback {
    void updateAllMemberAdapterCallback(long userId);
}
