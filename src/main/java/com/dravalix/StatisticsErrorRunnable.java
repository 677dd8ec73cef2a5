/*
 * Shows a dialog warning that the statistics calls were not all made, built from sContext, so it
 * must run on the UI thread.
 */
package com.dravalix;

import android.app.AlertDialog;
import android.content.DialogInterface;

class StatisticsErrorRunnable implements Runnable {

	@Override
	public void run() {
		AlertDialog alertDialog = new AlertDialog.Builder(PlatformInterface.sContext)  
		.setTitle("Error")
		.setMessage("统计接口未调用完全，请参照文档接入统计接口，否则渠道审核会通不过！")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				// The button only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}
		})  
		.create();  
		alertDialog.show();
	}

}
