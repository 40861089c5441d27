/*
 * On any broadcast it receives, schedules a scan when the preference keyed 30100 reads true,
 * passing true as the fallback.
 */
package com.melnovia.bitcleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.PrefRegistry;
import app.storage.AppUtils;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( PrefRegistry.readBoolean( 30100, true ) )
			AppUtils.scheduleScan();
	}
}
