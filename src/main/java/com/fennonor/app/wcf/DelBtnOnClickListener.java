/*
 * A one-method callback that hands an int position to its implementer.
 */
package com.fennonor.app.wcf;

public interface DelBtnOnClickListener {
    public void delFinsh(int position);
}
