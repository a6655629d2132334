/*
 * Single callback that hands one SyncMember to whoever registered it.
 */
package com.fennonor.app.wcf.listener;

import com.fennonor.app.entity.SyncMember;

public interface GetAutoMemberCompleted {
	void getSelectedMember(SyncMember syncMember);
}
