/*
 * A push message type whose type-specific parsing always reports false and whose display does
 * nothing; toBase turns it into a BasicMessage that carries the fields the two types share.
 */
package cn.jpush.android.message;

import android.content.Context;

import org.json.JSONObject;

public final class PushMessage extends AbstractMessage {

    public JSONObject data;

    @Override
    protected final boolean parseSpecific(Context context, JSONObject message) {
        return false;
    }

    @Override
    public final void display(Context context) {
    }

    /* Copies the shared message fields into a new BasicMessage. */
    public static AbstractMessage toBase(PushMessage message){
        BasicMessage m = new BasicMessage();
        m.imageUrl = message.imageUrl;
        m.footer = message.footer;
        m.title = message.title;
        m.subtitle = message.subtitle;
        m.iconUrl = message.iconUrl;
        m.bannerUrl = message.bannerUrl;
        m.msgId = message.msgId;
        m.appKey = message.appKey;
        m.siteName = message.siteName;
        m.localSource = message.localSource;
        // The cached flag goes through setCached and isCached rather than a field; the data object
        // is not carried over to the copy.
        m.setCached(message.isCached());
        return m;
    }
}
