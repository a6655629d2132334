// Stand-in for the push SDK (cn.jpush.android), which no registry serves (see the class comment).
package cn.jpush.android.api;

import android.app.ListActivity;

/** Stand-in for the push SDK's InstrumentedListActivity (no registry serves it); DeviceHelper only checks for the type. */
public class InstrumentedListActivity extends ListActivity {
}
