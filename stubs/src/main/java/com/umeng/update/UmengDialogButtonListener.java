/*
 * Stand-in for Umeng update (an update service, not rebuilt): hears which button of the update
 * dialog was pressed (a DialogInterface.BUTTON_ value).
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int button);
}
