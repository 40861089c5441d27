/*
 * Dialog that describes a file or folder as HTML-formatted text, adds package details for APK
 * files, and has a button that opens the file in another app. onPrepare builds the message from
 * the file field, and onPositive hands the file to a viewer through a content URI from
 * FileProvider. Both methods check that the file exists at the time they are called.
 */
package app.result.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.base.BaseActivity;
import app.storage.DocumentFiles;
import app.storage.ResourceUtils;
import app.ui.MessageDialog;

import app.util.Utils;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

import java.io.File;

public class FileInfoPage extends MessageDialog
{
	public FileInfoPage(Activity a)
	{
		super(a);
	}
	
	public File file = null;
	
    @Override
    public void onPrepare()
    {
		// A missing or deleted file leaves the title and message unset.
		if (file == null || !file.exists())
			return;
		
		title = ResourceUtils.getString(R.string.item_props);
		positiveLabel = ResourceUtils.getString(R.string.open_with);
        
        message = "";
		
		if (file.isDirectory())
			message += formatHeader(ResourceUtils.getString(R.string.folder_info));
		else
			message += formatHeader(ResourceUtils.getString(R.string.file_info));
		message += formatLabel(ResourceUtils.getString(R.string.name));
		message += formatValue(file.getName());
		message += formatLabel(ResourceUtils.getString(R.string.directory));
		message += formatValue(file.getParent());
		message += formatLabel(ResourceUtils.getString(R.string.size));
		// Shows the formatted size with the exact byte count after it; for example, a 2048-byte
		// file gives the formatted value followed by (2048 B).
		message += formatValue(Utils.formatSize(file.length()) + " (" + file.length() + " B)");
		message += formatLabel(ResourceUtils.getString(R.string.last_modified));
		message += formatValue(Utils.formatDateTime(file.lastModified()));
		
		// Only names whose extension compares equal to .apk get the package section, which shows
		// the APK's own version next to the installed one.
		if (".apk".equals(DocumentFiles.getExtension(file.getName())))
		{
			DocumentFiles.ApkInfo apkInfo = DocumentFiles.readApkInfo(file.getAbsolutePath());
			message += "<br>";
			message += formatHeader(ResourceUtils.getString(R.string.apk_details));
			message += formatLabel(ResourceUtils.getString(R.string.package_name));
			message += formatValue(apkInfo.packageName);
			message += formatLabel(ResourceUtils.getString(R.string.version));
			message += formatValue(apkInfo.versionName + " (" + apkInfo.versionCode + ")");
			message += formatLabel(ResourceUtils.getString(R.string.package_installed_version));
			message += formatValue(apkInfo.installedVersionName + " (" + apkInfo.installedVersionCode + ")");
		}
		
    }
	
	@Override
	public void onPositive()
	{
		BaseActivity a = (BaseActivity) activity;
		
		if (file == null || !file.exists())
		{
			 Toast.makeText(a, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// A content URI from the app's FileProvider lets the viewer open the file without
			// being given a raw file path.
			Uri uri = FileProvider.getUriForFile(AppObject.instance, "com.melnovia.bitcleaner.fileprovider", file);
			
			// Folders keep the wildcard type, while files take the type the content resolver
			// reports for the URI.
			String mime = "*/*";
			if (!file.isDirectory())
				mime = AppObject.instance.getContentResolver().getType(uri);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mime);
			// Grants the receiving app read access to this one URI, which it needs in order to
			// open the content.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			a.startActivity(intent);
		}
	}
	
	
	public final String formatValue(String str)
	{
		return str + "<br>";
	}
	
	public final String formatLabel(String str)
	{
		return Utils.colorText(str, activity, R.color.on_background) + "<br>";
	}
	
	public final String formatHeader(String str)
	{
		return Utils.colorText("<b>" + str + "</b>", activity, R.color.on_background) + "<br>";
	}
}
