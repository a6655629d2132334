/*
 * Serializable pair of one VoteResp and a list of VoteItem entries; the setters store the given
 * references and the getters return those same references.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

public class VoteInfo implements Serializable {
	private static final long serialVersionUID = -3996674152647833874L;
	private VoteResp info;
	private List<VoteItem> vote_item;

	public VoteResp getInfo() {
		return info;
	}

	public void setInfo(VoteResp info) {
		this.info = info;
	}

	public List<VoteItem> getVote_item() {
		return vote_item;
	}

	public void setVote_item(List<VoteItem> vote_item) {
		this.vote_item = vote_item;
	}

}
