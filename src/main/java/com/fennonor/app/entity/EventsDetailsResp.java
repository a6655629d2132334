/*
 * Pairs info and join_users in one serializable holder whose setters store the given references.
 * Java serialization of it succeeds only if both referenced objects are serializable or null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class EventsDetailsResp  implements Serializable {
    private static final long serialVersionUID = 2454014330976508666L;
    private EventsResp info;
    private EventsJoinResp join_users;
    public EventsResp getInfo() {
        return info;
    }
    public void setInfo(EventsResp info) {
        this.info = info;
    }
    public EventsJoinResp getJoin_users() {
        return join_users;
    }
    public void setJoin_users(EventsJoinResp join_users) {
        this.join_users = join_users;
    }
    

}
