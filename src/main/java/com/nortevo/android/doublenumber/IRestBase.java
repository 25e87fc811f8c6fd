/*
 * Callback through which a finished REST request hands back its id and its parsed data.
 */
package com.nortevo.android.doublenumber;

public interface IRestBase {
	public void OnRestReceive(Object id, Object data);
}
