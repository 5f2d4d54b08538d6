/*
 * Shows a dialog that lists the directories and readable files of one folder at a time, so the
 * user can browse and pick a file. Tapping a directory, or the ".." entry, lists that folder
 * instead; tapping a file passes it to the listener and dismisses the dialog. Construction shows
 * the dialog at once, listing the external storage root. showDialog shows it again at defaultPath.
 * refresh records currentPath, and getChosenFile resolves tapped names against it.
 */
package com.zallalio.tplus.misc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileChooser {

	/**
	 * Listed first only when the current folder has a parent; getChosenFile maps it back to that
	 * parent.
	 */
	private static final String PARENT_DIR = "..";
	private final Activity activity;
	private ListView list;
	private Dialog dialog;
	private File currentPath;
	/**
	 * While left empty, showDialog shows the dialog without re-listing, because refresh ignores a
	 * path that does not exist.
	 */
	private String defaultPath = "";
	// filter on file extension
	private String extension = null;

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private FileSelectedListener fileListener;

	public FileChooser(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(activity);
		list = new ListView(activity);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// Adapter items are the plain names built in refresh, so they are resolved against
				// currentPath.
				String fileChosen = (String) list.getItemAtPosition(which);
				File chosenFile = getChosenFile(fileChosen);
				if (chosenFile.isDirectory()) {
					refresh(chosenFile);
				} else {
					if (fileListener != null) {
						fileListener.fileSelected(chosenFile);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(list);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(wl);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// The first listing happens here, so setExtension called after construction only affects
		// later refreshes.
		dialog.show();
		Log.d("FILE", "Environment.getExternalStorageDirectory():" + Environment.getExternalStorageDirectory());
		refresh(Environment.getExternalStorageDirectory());
	}

	// override the default path
	public void setDefaultPath(String path) {
		if (path == null) {
			defaultPath = null;
		} else {
			defaultPath = path;
		}
		Log.d("FILE", "SET defaultPath:" + path);
	}

	public void setExtension(String extension) {
		if (extension == null) {
			this.extension = null;
		} else {
			// Lowercased here, and file names are lowercased before matching, so the match ignores
			// case: ".PDF" matches "Report.pdf".
			this.extension = extension.toLowerCase();
		}
	}

	// return file that was selected
	public FileChooser setFileListener(FileSelectedListener fileListener) {
		// Returns this so it can be chained after the constructor.
		this.fileListener = fileListener;
		return this;
	}

	public void showDialog() {
		dialog.show();
		Log.d("FILE", "showDialog:" + defaultPath);
		refresh(new File(defaultPath));
	}

	/**
	 * Sort, filter and display the files for the given path.
	 */
	private void refresh(File path) {
		// Must have a path of somekind [e.g. '/' Unix or 'c:\' Windows etc]
		if (path.exists()) {
			Log.d("FILE", "refresh path:" + path);
			// Returns pathnames for files and directory
			File[] dirs = path.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					// only readable directories
					return (file.isDirectory() && file.canRead());
				}
			});
			File[] files = path.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {

					if (!file.isDirectory() ) {
						Log.d("FILE", "File:" + file.getName());
						if (!file.canRead()) {
							return false;
						} else if (extension == null) { // no extension filter
							return true;
						} else { // filter on extension
							return (file.getName().toLowerCase().endsWith(extension));
						}
					} else { // was a directory
						return false;
					}
				}
			});
			// listFiles returns null when the folder cannot be read; the dialog then keeps its
			// previous listing and currentPath.
			if (dirs == null || files == null) {
				return;
			}
			this.currentPath = path;
			// Convert the different file objects into strings for adding to the inner
			// class arrayadaptor used by the list view.
			int i = 0;
			String[] fileList;
			// E.g. 2 directories and 3 files under a folder with a parent give an array of 6: ".."
			// at 0, directories at 1–2, files at 3–5.
			if (path.getParentFile() == null) {
				fileList = new String[dirs.length + files.length];
			} else {
				// account for parent dir file.
				fileList = new String[dirs.length + files.length + 1];
				fileList[i++] = PARENT_DIR;
			}
			// File sorts by pathname, so each group is alphabetical, and directories always come
			// before files.
			Arrays.sort(dirs);
			Arrays.sort(files);
			for (File dir : dirs) {
				fileList[i++] = dir.getName();
			}
			for (File file : files) {
				fileList[i++] = file.getName();
			}
			// Refresh the user interface
			dialog.setTitle(currentPath.getPath());
			list.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, fileList) {
				@Override
				public View getView(int pos, View view, ViewGroup parent) {
					view = super.getView(pos, view, parent);
					((TextView) super.getView(pos, view, parent)).setTextSize(11);
					return view;
				}
			});
		}
	}

	private File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR)) {
			// Non-null, because ".." is offered only when the folder has a parent.
			return currentPath.getParentFile();
		} else {
			return new File(currentPath, fileChosen);
		}
	}
}
