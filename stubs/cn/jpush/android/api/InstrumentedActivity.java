// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.api;

import android.app.Activity;

/** Stand-in for the push SDK's InstrumentedActivity (no registry serves it); DeviceHelper only checks for the type. */
public class InstrumentedActivity extends Activity {
}
