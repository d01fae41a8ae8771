/*
 * Callback that receives the saved file after a download succeeds.
 */
package com.ralledex.rail.main;

import java.io.File;

public interface DownloadCallbackListener
{
	void onComplete(File downloadFile);
}
