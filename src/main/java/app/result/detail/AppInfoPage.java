/*
 * Dialog that lists the properties of an installed app as HTML-formatted text, with a button that
 * opens the system settings page for that app. onPrepare builds the title, button label and
 * message from appInfo, and onPositive then launches settings for appInfo's package.
 */
package app.result.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.base.BaseActivity;
import app.cleaner.entry.AppEntry;
import app.storage.ResourceUtils;
import app.ui.MessageDialog;

import app.util.Utils;

import com.melnovia.bitcleaner.R;

public class AppInfoPage extends MessageDialog
{
	public AppInfoPage(Activity a)
	{
		super(a);
	}
	
	public AppEntry appInfo = null;
	
    @Override
    public void onPrepare()
    {
		// Without an app entry, the dialog fields are left as they were.
		if (appInfo == null)
			return;
		
		title = ResourceUtils.getString(R.string.item_props);
		positiveLabel = ResourceUtils.getString(R.string.open_app_settings);
        
        message = "";

		
		//AppInfo
		message += Utils.colorText("<b>" + ResourceUtils.getString(R.string.app_info) + "</b>", activity, R.color.on_background) + "<br>";
		// Each property adds a colored label line followed by a plain value line, so every pair
		// takes two lines joined by <br>.
		message += formatLabel(ResourceUtils.getString(R.string.name));
		message += formatValue(appInfo.name);
		message += formatLabel(ResourceUtils.getString(R.string.version));
		message += formatValue(appInfo.versionName);
		message += formatLabel(ResourceUtils.getString(R.string.build));
		message += formatValue(String.valueOf(appInfo.versionCode));
		message += formatLabel(ResourceUtils.getString(R.string.app_last_used));
		message += formatValue(Utils.formatDateTime(appInfo.timestamp));
		message += formatLabel(ResourceUtils.getString(R.string.apk_size));
		message += formatValue(Utils.formatSize(appInfo.appSize));
		message += formatLabel(ResourceUtils.getString(R.string.data_size));
		message += formatValue(Utils.formatSize(appInfo.dataSize));
		message += formatLabel(ResourceUtils.getString(R.string.cache_size));
		message += formatValue(Utils.formatSize(appInfo.cacheSize));
		
    }

	@Override
	public void onPositive()
	{
		BaseActivity a = (BaseActivity) activity;
		String packageName = appInfo.packageName;
		
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme URI selects which app's details screen settings shows; appInfo must
        // be set by now, since its package name is read directly.
        intent.setData(Uri.parse("package:" + packageName));
		a.startActivity(intent);
	}
	
	
	public final String formatValue(String str)
	{
		return str + "<br>";
	}
	
	public final String formatLabel(String str)
	{
		return Utils.colorText(str, activity, R.color.on_background) + "<br>";
	}
}
