// Stand-in for the wheel picker library (kankan.wheel.widget), which no registry here serves.
// The picking is done by Android's own NumberPicker, showing the adapter's strings.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(adapter.strContents.length - 1);
		setDisplayedValues(adapter.strContents);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void setCyclic(boolean isCyclic) {
		setWrapSelectorWheel(isCyclic);
	}

	/** NumberPicker scrolls with its own motion; the interpolator is not used. */
	public void setInterpolator(Interpolator interpolator) {
	}

	public String getCurrentItemValue() {
		return getDisplayedValues()[getValue()];
	}
}
