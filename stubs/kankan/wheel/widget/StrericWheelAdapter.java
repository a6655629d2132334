// Stand-in for the wheel picker library's string adapter (kankan.wheel.widget), which no
// registry here serves: it holds the strings WheelView shows.
package kankan.wheel.widget;

public class StrericWheelAdapter {

	final String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}
}
