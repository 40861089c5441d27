package app.storage;

import android.os.Handler;
import android.os.Looper;

public class StorageRefreshTask implements Runnable {
	public final StorageVolumes storage;
	
	public StorageRefreshTask(StorageVolumes sv) {
		storage = sv;
	}
	
	/**
	 * The refresh runs on the calling thread. Listeners are called on the main thread only after
	 * it finishes.
	 */
	@Override
	public void run() {
		// Refresh the volume list
		storage.refreshVolumes();
		
		// Tell people about it, but on the UI thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StorageVolumes.VolumeListener listener : storage.listeners) {
					listener.onVolumesChanged(storage.volumes);
				}
			}
		});
	}
}
