package app.pro;

/**
 * A message of ProUnlockManager for the user.
 */
public class StatusMessage {
	private final Object content;

	public StatusMessage(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
