/*
 * Identity key for a message. It copies msgId and appKey, and two keys are equal when they share a
 * non-empty msgId and their appKeys are either both empty or the same non-empty value. hashCode
 * uses only msgId, which agrees with that equality. toString joins the two fields with labels from
 * a table that the static initializer fills.
 */
package cn.jpush.android.message;

import cn.jpush.android.storage.StringUtils2;

/**
 * 标识一条消息的键值对象
 */
public final class MessageKey {

	/**
	 * 推送id
	 */
	public String msgId;

	/**
	 * 该消息所属的appKey
	 */
	public String appKey;

	/**
	 * The message the key was made for; equals and hashCode ignore it.
	 */
	final AbstractMessage owner;

	public MessageKey(AbstractMessage owner, AbstractMessage message) {
		this.owner = owner;
		msgId = message.msgId;
		appKey = message.appKey;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean isEquals = false;

		if (obj instanceof MessageKey) {
			MessageKey compObj = (MessageKey) obj;
			// A key with an empty msgId equals no key. For example, ("5", null) equals ("5", "")
			// because both appKeys count as empty, but ("5", "a") does not equal ("5", null).
			if (!StringUtils2.isEmpty(msgId)
					&& !StringUtils2.isEmpty(compObj.msgId)
					&& StringUtils2.isEqual(msgId, compObj.msgId)) {
				if (StringUtils2.isEmpty(appKey)
						&& StringUtils2.isEmpty(compObj.appKey)) {
					isEquals = true;
				} else if (!StringUtils2.isEmpty(appKey)
						&& !StringUtils2.isEmpty(compObj.appKey)
						&& StringUtils2.isEqual(appKey, compObj.appKey)) {
					isEquals = true;
				}
			}
		}

		return isEquals;
	}

	/** Equal keys share their msgId, so its hash is the key's. */
	@Override
	public final int hashCode() {
		return msgId == null ? 0 : msgId.hashCode();
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(strings[1]).append(msgId).append(strings[0]).append(appKey);
		return sb.toString();
	}

	private final static String[] strings;

	// 运行时还原字符串表
	static {
		// Two passes fill two slots: the default state fills slot 0, then state 0 fills slot 1 and
		// publishes the table.
		String[] table = new String[2];
		String encoded = "";
		int state = -1;
		int slot = 0;
		decode:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int step;
			if (length <= 1) {
				pos = 0;
				step = 0;
			} else {
				pos = 0;
				step = 1;
			}
			while (true) {
				if (step == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						// The same five-position key cycle as in the message class, with different
						// keys.
						switch (keyPos % 5) {
							case 0:
								key = 94;
								break;
							case 1:
								key = 72;
								break;
							case 2:
								key = 8;
								break;
							case 3:
								key = 54;
								break;
							default:
								key = 107;
								break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					step = 1;
					continue;
				}
				if (length <= pos) {
					String plain = new String(chars).intern();
					switch (state) {
						case 0:
							table[slot] = plain;
							strings = table;
							break decode;
						default:
							table[slot] = plain;
							encoded = "";
							slot = 1;
							state = 0;
							continue decode;
					}
				}
				step = 0;
			}
		}
	}
}
