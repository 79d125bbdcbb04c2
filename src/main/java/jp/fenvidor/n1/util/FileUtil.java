/*
 * Helpers for the database copy: checkFile accepts only an existing regular file, and copyFile
 * writes the bundled raw resource n1_800word to the given path, whatever the target file is named.
 */
package jp.fenvidor.n1.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.fenvidor.n1.R;

public class FileUtil {

	public static boolean checkFile(String dbFile) {
		File file = new File(dbFile);
		
		return file.exists() && file.isFile();
	}

	@SuppressWarnings("resource")
	public static void copyFile(Context context, String dbFile, String dbDir)
			throws Exception {
		
		File dir = new File(dbDir);
		
		if (!dir.exists()) {
			// mkdir creates only the last folder in the path, so the parent must already exist; if
			// it cannot create the folder, the method throws.
			if (!dir.mkdir()) {
				String errMsg = "Can't make the dir:" +
						dir.getAbsolutePath();
				Log.e("DaoAdapter", errMsg);
				throw new Exception(errMsg);
			}
		}
		
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			is = context.getResources().openRawResource(R.raw.n1_800word);
			fos = new FileOutputStream(dbFile);

			byte[] buffer = new byte[8192];
			int count = 0;

			// read returns -1 at end of stream, which ends the loop; the data is copied in chunks
			// of up to 8192 bytes.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (Exception e) {
			Log.e("DaoAdapter", e.getMessage());
			// The exception is rethrown after logging so that openDatabase stops before recording
			// a new database version.
			throw e;
		} finally {
			// Both streams are closed even after a failure; errors while closing are only printed
			// and are not passed on.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

}
