/*
 * Callback that hands a single GetAllMembers entry to its implementer.
 */
package com.belrolin.mvp.interfaces;

import com.belrolin.mvp.model.GetAllMembers;

public interface RecyclerViewAddedMembers {
    void recyclerViewAddedMembersCallback(GetAllMembers getAllMembers);
}
