/*
 * Contract for an indicator that is bound to a ViewFlow and told its scroll offset.
 */
package com.dz.financing.viewflow;

public interface FlowIndicator {
	public void setViewFlow(ViewFlow view);

	// 滚动的偏移量
	public abstract void onScrolled(int h);
}
