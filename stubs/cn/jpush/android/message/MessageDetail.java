// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.message;

import java.util.List;

/** Stand-in for the push SDK's MessageDetail (no registry serves it): the content part of a NotificationMessage. */
public final class MessageDetail {
	public final NotificationMessage message;
	public String layoutStyle;
	public String heading;
	public String subheading;
	public String link;
	public String imageName;
	public String imagePath;
	public String groupName;
	public String command;
	public String extraText;
	public String bodyText;
	public boolean active;
	public boolean hasOptions;
	public List<String> options;

	public MessageDetail(NotificationMessage message) {
		this.message = message;
	}
}
