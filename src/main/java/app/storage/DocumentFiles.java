package app.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import app.text.StringConcat;

import com.melnovia.bitcleaner.AppObject;
import com.melnovia.bitcleaner.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for sizes, icons, thumbnails, APK metadata and deletion. They fall back to the
 * Storage Access Framework where plain File calls fail.
 */
public class DocumentFiles {
	/**
	 * Entries must carry the leading dot, as getExtension returns it, and are compared exactly and
	 * case-sensitively. getThumbnail acts only on Image and Video.
	 */
	public static HashMap<FileType, List<String>> fileTypes = new HashMap<FileType, List<String>>();
	public enum FileType { Audio, Video, Image, Document, Archive, Apk, Unknown }
	
	/**
	 * Maps an extension list to a drawable id for getIconResource. Entries need the leading dot
	 * here too.
	 */
	public static HashMap<List<String>, Integer> extensionTypes = new HashMap<List<String>, Integer>();
	
	public static class ApkInfo {
		public String packageName = "null";
		public long versionCode = -1;
		public String versionName = "null";
		public long installedVersionCode = -1;
		public String installedVersionName = "null";
	}
	
	/**
	 * Turns a tree URI into a file path. Example: tree document id "primary:Download/Sub" on a
	 * primary volume rooted at "/storage/emulated/0" gives "/storage/emulated/0/Download/Sub". A
	 * null URI gives null, and no matching volume gives the separator alone.
	 */
	public static String getPathFromUri(Uri treeUri) {
		Context context = AppObject.instance;
		// Return null if treeUri is null
		if (treeUri == null) { return null; }
		// use the volume id from treeUri to identify the storage volume
		String volumeId = null;
		try {
			final String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
			final String[] qSep = treeDocumentId.split(":");
			if (qSep.length > 0) {
				volumeId = qSep[0];
			}
		}
		catch (IllegalArgumentException ignore) { }
		// get the volume's root path
		String volumeRootPath = null;
		try {
			final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			// StorageVolume getters are reached by reflection. Any failure leaves the root path
			// null.
			final Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
			final Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			final Method getUuid = storageVolumeClass.getMethod("getUuid");
			final Method getPath = storageVolumeClass.getMethod("getPath");
			final Method isPrimary = storageVolumeClass.getMethod("isPrimary");
			final Object result = getVolumeList.invoke(sm);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				final Object storageVolumeElement = Array.get(result, i);
				final String uuid = (String) getUuid.invoke(storageVolumeElement);
				final Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);
				
				// Document ids name the primary volume "primary" and other volumes by their UUID.
				if (primary && "primary".equals(volumeId)) {
					volumeRootPath = (String) getPath.invoke(storageVolumeElement);
					break;
				}
				if (uuid != null) {
					if (uuid.equals(volumeId)) {
						volumeRootPath = (String) getPath.invoke(storageVolumeElement);
						break;
					}
				}
			}
		}
		catch (Exception ignore) { }
		
		// Past this point the first getTreeDocumentId call succeeded, since a null volume id
		// matches no volume.
		if (volumeRootPath == null) { return File.separator; } // return if volume not found
		if (volumeRootPath.endsWith(File.separator)) { // remove last "/" char
			volumeRootPath = volumeRootPath.substring(0, volumeRootPath.length() - 1);
		}
		
		// split the tree document id to parts separated with ":"
		final String[] dSep = DocumentsContract.getTreeDocumentId(treeUri).split(":");
		// set the default pathInVolume as "separator"
		String pathInVolume = File.separator;
		// if there are at least 2 parts
		if (dSep.length >= 2) {
			// get the second part, the absolute path to the selected location inside the storage volume
			pathInVolume = dSep[1];
			// if it was null, use the default one
			if (pathInVolume == null) { pathInVolume = File.separator; }
		}
		// remove last "/" char from pathInVolume
		if (pathInVolume.endsWith(File.separator)) {
			pathInVolume = pathInVolume.substring(0, pathInVolume.length() - 1);
		}
		// An id like "primary:" splits into one part, because split drops trailing empty strings,
		// so the result is the volume root.
		if (pathInVolume.length() > 0) {// if pathInVolume is not empty
			// if pathInVolume starts with "/"
			if (pathInVolume.startsWith(File.separator)) {
				return StringConcat.concat(volumeRootPath, pathInVolume);
			}
			else {
				return StringConcat.append(StringConcat.builder(volumeRootPath), File.separator, pathInVolume);
			}
		}
		return volumeRootPath;
	}
	
	/**
	 * Breadth-first walk with a queue instead of recursion. The sum also includes the length
	 * reported for each directory entry. A directory that cannot be listed adds only its own
	 * entry.
	 */
	public static long getDirectorySize(File dir) {
		if (!dir.exists()) { return 0; }
		if (!dir.isDirectory()) { return dir.length(); }
		
		LinkedList<File> dirList = new LinkedList<File>();
		dirList.add(dir);
		
		long size = dir.length();
		while (!dirList.isEmpty()) {
			dir = dirList.remove(0); // pop
			if (!dir.exists()) { continue; }
			final File[] files = dir.listFiles();
			if (files == null || files.length == 0) { continue; }
			for (final File file : files) {
				size += file.length();
				if (file.isDirectory()) { dirList.add(file); }
			}
		}
		return size;
	}
	
	public static long getSize(File sourceFile) {
		if (sourceFile.isDirectory()) {
			return getDirectorySize(sourceFile);
		}
		else {
			return sourceFile.length();
		}
	}
	
	public static class ThumbnailResult {
		public Bitmap thumbnail = null;
		public Drawable icon = null;
	}
	
	/**
	 * For an APK that cannot be parsed this returns null, not an empty result. Otherwise the
	 * result may hold an icon, a thumbnail or neither.
	 */
	public static ThumbnailResult getThumbnail(File file) {
		ThumbnailResult result = new ThumbnailResult();
		
		if (DocumentFiles.APK_ITEM.equals(getExtension(file.getName()))) {
			PackageInfo packageInfo = AppObject.instance.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
			if (packageInfo == null) return null;
			// Set as in readApkInfo, so the icon is loaded from the archive itself.
			packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
			packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
			Drawable packageIcon = packageInfo.applicationInfo.loadIcon(AppObject.instance.getPackageManager());
			result.icon = packageIcon;
		}
		else {
			FileType fileType = null;
			String fileExtension = getExtension(file.getAbsolutePath());
			if (fileExtension == null) { fileType = FileType.Unknown; }
			else {
				// Check file type
				for(Map.Entry<FileType, List<String>> fileTypePair : DocumentFiles.fileTypes.entrySet()) {
					boolean found = false;
					FileType fileTP = fileTypePair.getKey();
					List<String> extensions = fileTypePair.getValue();
					for(String extension : extensions) {
						if (extension.equals(fileExtension)) {
							fileType = fileTP;
							found=true;
							break;
						}
					}
					if (found) { break; }
				}
				
				// Types other than Image and Video leave both fields null.
				if (fileType == FileType.Image) {
					Bitmap thumbnail = ThumbnailUtils.createImageThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
					result.thumbnail = thumbnail;
				}
				else if (fileType == FileType.Video) {
					Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
					result.thumbnail = thumbnail;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Fields keep their "null" and -1 defaults when the archive cannot be parsed or the package is
	 * not installed.
	 */
	public static ApkInfo readApkInfo(String path) {
		PackageManager packageManager = AppObject.instance.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
		
		ApkInfo apkInfo = new ApkInfo();
		if (packageInfo != null) {
			// getLongVersionCode exists from API 28. Below that, the int versionCode is widened.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				apkInfo.packageName = packageInfo.packageName;
				apkInfo.versionCode = packageInfo.getLongVersionCode();
				apkInfo.versionName = packageInfo.versionName;
			}
			else {
				apkInfo.packageName = packageInfo.packageName;
				apkInfo.versionCode = packageInfo.versionCode;
				apkInfo.versionName = packageInfo.versionName;
			}
			packageInfo.applicationInfo.sourceDir = path;
			packageInfo.applicationInfo.publicSourceDir = path;
			try {
				// Replaces packageInfo with the installed package's info. This throws when the
				// package is not installed, leaving the installed fields at their defaults.
				packageInfo = packageManager.getPackageInfo(packageInfo.packageName, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					apkInfo.installedVersionCode = packageInfo.getLongVersionCode();
					apkInfo.installedVersionName = packageInfo.versionName;
				}
				else {
					apkInfo.installedVersionCode = packageInfo.versionCode;
					apkInfo.installedVersionName = packageInfo.versionName;
				}
			}
			catch (PackageManager.NameNotFoundException e) { /* The package is not installed */ }
		}
		return apkInfo;
	}
	
	/**
	 * The result keeps the dot: "photo.jpg" gives ".jpg" and "a.tar.gz" gives ".gz". A name with
	 * no dot, or with a dot only at index 0 like ".nomedia", gives null.
	 */
	public static String getExtension(String filename) {
		if (filename.lastIndexOf(".") <= 0) return null;
		return filename.substring(filename.lastIndexOf("."));
	}
	
	/**
	 * Directories and APKs are checked before the extension table. Unmatched or extensionless
	 * files get the generic file icon.
	 */
	public static int getIconResource(File file) {
		String fileExtension = getExtension(file.getName());
		if(file.isDirectory()) return R.drawable.ic_color_folder;
		if (DocumentFiles.APK_ITEM.equals(fileExtension)) return android.R.drawable.sym_def_app_icon;
		
		for(Map.Entry<List<String>, Integer> extensionPair : DocumentFiles.extensionTypes.entrySet()) {
			List<String> extensions = extensionPair.getKey();
			for(String extension : extensions) {
				if (extension.equals(fileExtension)) {
					return extensionPair.getValue();
				}
			}
		}
		return R.drawable.ic_file_color;
	}
	
	public static final String APK_ITEM = ".apk";
	
	/**
	 * Example: "a/b/c" gives 3. A leading slash adds an empty first segment, so "/a/b" also gives
	 * 3, and trailing slashes are ignored.
	 */
	public static int countPathSegments(String path) {
		return path.split("/").length;
	}
	
	/**
	 * Maps a file onto a DocumentFile under its volume's tree URI and creates missing parts along
	 * the way. Returns null when no volume matches, the volume has no tree URI, the canonical
	 * path cannot be read or lies outside the volume, or a missing part cannot be created.
	 */
	public static DocumentFile getDocumentFile(File file, boolean isDirectory) {
		AppObject app = AppObject.instance;
		
		StorageVolumes.Volume sv = findStorageVolume(file);
		// Make sure the file lies on a known volume
		if (sv == null) {
			return null;
		}
		
		String baseFolder = sv.getPath();
		
		boolean originalDirectory = false;
		String relativePath = null;
		try {
			String fullPath = file.getCanonicalPath();
			if (!baseFolder.equals(fullPath)) {
				// Example: base "/storage/sd" and file "/storage/sd/DCIM/a.jpg" give "DCIM/a.jpg".
				// The +1 drops the separator.
				relativePath = fullPath.substring(baseFolder.length() + 1);
			}
			else {
				originalDirectory = true;
			}
		}
		catch (IOException e) {
			return null;
		}
		catch (Exception f) {
			// Any other exception, such as a canonical path outside the base (a symlink), finds
			// no document.
			return null;
		}
		
		Uri treeUri = sv.treeUri;
		if (treeUri == null) {
			return null;
		}
		
		DocumentFile parentDocument = DocumentFile.fromTreeUri(app, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
		
		if (originalDirectory) {
			return parentDocument;
		}
		
		String[] parts = relativePath.split("\\/");
		for (int i = 0; i < parts.length; i++) {
			DocumentFile nextDocument = parentDocument.findFile(parts[i]);
			
			// Missing parts are created: a file for the last part unless a directory is wanted, directories otherwise
			if (nextDocument == null) {
				if (i >= parts.length - 1 && !isDirectory) {
					// The MIME type is always "image", whatever the name's extension.
					nextDocument = parentDocument.createFile("image", parts[i]);
				}
				else {
					nextDocument = parentDocument.createDirectory(parts[i]);
				}
				// A part that cannot be created (no write access) finds no document.
				if (nextDocument == null) return null;
			}
			parentDocument = nextDocument;
		}
		
		return parentDocument;
	}
	
	/**
	 * This is a plain string-prefix match, and the first volume in list order wins.
	 */
	public static StorageVolumes.Volume findStorageVolume(File currentFile) {
		StorageVolumes.Volume selectedVolume = null;
		// find the StorageVolume that contains the given folder
		for (StorageVolumes.Volume volume : StorageVolumes.instance.volumes) {
			if (currentFile.getAbsolutePath().startsWith(volume.getPath())) {
				selectedVolume = volume;
				break;
			}
		}
		
		return selectedVolume;
	}
	
	/**
	 * Children are deleted first because File.delete removes only empty directories. Child
	 * failures are ignored, and the final existence check decides the result. A path that does not
	 * exist returns true.
	 */
	public static boolean deleteRecursively(File file) {
		if (!file.exists()) { return true; }
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null && children.length > 0) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		if (file.delete()) return true;
		
		// Passing true means any missing path part is created as a directory, not a file.
		DocumentFile document = DocumentFiles.getDocumentFile(file, true);
		if (document != null) {
			if (document.delete()) {
				return true;
			}
		}
		// Final check, does it still exist?
		if (!file.exists()) return true;
		
		// If we get here, we failed to delete it :(
		return false;
	}
	/**
	 * Retries with a plain delete, then with a document looked up as a file.
	 */
	public static boolean deleteFile(File file) {
		boolean deleted = deleteRecursively(file);
		if (!deleted) deleted = file.delete();
		if (!deleted) {
			DocumentFile document = DocumentFiles.getDocumentFile(file, false);
			deleted = document != null && document.delete();
		}
		return deleted;
	}
}
