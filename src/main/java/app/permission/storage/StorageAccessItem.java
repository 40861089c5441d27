/*
 * Builds a storage access request dialog for one storage volume. The constructor fills the
 * inherited title and button labels from string resources and keeps the volume. onPrepare then
 * assembles a vertical layout with the message text and a single row describing the volume, and
 * sets that layout as the dialog's custom view.
 */
package app.permission.storage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.ResourceUtils;
import app.storage.StorageVolumes;
import app.storage.StorageVolumes.Volume;

import app.ui.MessageDialog;

import com.melnovia.bitcleaner.R;

public class StorageAccessItem extends MessageDialog {
	/**
	 * Volume whose description and path fill the row built in onPrepare.
	 */
	public Volume volume;
	public StorageAccessItem(Activity activity, Volume volume) {
		super(activity);
		this.title = ResourceUtils.getString(R.string.storage_access);
		this.positiveLabel = ResourceUtils.getString(R.string.next);
		this.negativeLabel = ResourceUtils.getString(R.string.cancel);
		this.volume = volume;
	}
	@Override
	public void onPrepare() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(activity);
		// Access is optional when the primary storage is already writable
		if(StorageVolumes.instance.canWriteToPrimary()) {
			// Adds the optional-request note to the inherited message, on its own line.
			message += "\n" + ResourceUtils.getString(R.string.optional_request);
		}
		textView.setText(message);

		root.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View item = LayoutInflater.from(activity).inflate(R.layout.item_simple, root, false);

		// Keeps the inflated row's top and bottom padding but removes its left and right padding.
		item.setPadding(0, item.getPaddingTop(), 0, item.getPaddingBottom());
		// Hides the trailing icon, so the row only shows the storage icon and text.
		item.findViewById(R.id.end_icon).setVisibility(View.GONE);

		ImageView iconView = item.findViewById(R.id.icon);
		iconView.setImageResource(R.drawable.ic_micro_sd);

		TextView header = item.findViewById(R.id.title);
		header.setText(volume.description);

		TextView body = item.findViewById(R.id.body);
		body.setText(volume.getPath());

		root.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Hands the assembled layout to the dialog as its content.
		customView = root;
	}
}
