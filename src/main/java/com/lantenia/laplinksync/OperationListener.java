/*
 * Callback that receives an OperationData once its operation has completed.
 */
package com.lantenia.laplinksync;

public interface OperationListener {
	public abstract void onOperationComplete(OperationData op);
}
