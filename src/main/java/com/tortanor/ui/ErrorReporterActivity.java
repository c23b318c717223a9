/*
 * Gathers .log error reports from a folder on external storage and passes them to a send-multiple
 * chooser when the button is pressed. The time stored under last_error_report_time splits old
 * reports from new ones: files modified at or before it are deleted, newer ones are attached, and
 * the newest modification time is stored before the chooser opens. On very old API levels, the
 * button only shows a toast with the folder path.
 */
package com.tortanor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teltelin.DeviceDetector;
import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;
import com.teltelin.util.Serializer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;

public class ErrorReporterActivity extends Activity {
	String reportDirectory;
	ArrayList<Uri> reportUris = new ArrayList<Uri>();
	long lastReportModified = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.error_reporter);

		Button startButton = (Button) findViewById(ViewIds.error_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Below API level 4 nothing is sent; the toast only tells the user where the
				// report folder is.
				if (DeviceDetector.getApiLevel() < 4) {
					reportDirectory = Serializer.getExternalStorageDir() + "/m2_errors/";
					Toast.makeText(ErrorReporterActivity.this, "Unsupported on this device. You can access the report files manually at "
							+ reportDirectory, Toast.LENGTH_LONG).show();
				}
				else {
					// Nothing in this class enables the button again, so each screen instance
					// scans only once.
					view.setEnabled(false);

					// Reset on each press so that the stored time reflects only the files found
					// now.
					lastReportModified = 0;
					long prevReportSentTime = TeltelinApplication.getInstance().getPreferences().getLong("last_error_report_time", 0);
					Logger.instance.debug("ErrorReporterActivity:updateReportsList prevReportSentTime=" + new Date(prevReportSentTime));
					File dir = Serializer.getExternalStorageDir();
					if (dir == null) {
						Logger.instance.debug("ErrorReporterActivity:updateReportsList failed to get external storage path");
					}
					else {
						reportDirectory = dir + "/m2_errors/";
						File folder = new File(reportDirectory);
						if (folder.exists()) {
							File[] _files = folder.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String name)
								{
									return name.endsWith(".log");
								}
							});
							reportUris = new ArrayList<Uri>();
							for (int i = 0; i < _files.length; i++) {
								long lastModified = _files[i].lastModified();
								// For example, with a stored time of 1000, a file modified at 1000
								// is deleted and one at 1500 is attached, making
								// lastReportModified 1500.
								if (lastModified <= prevReportSentTime) {
									Logger.instance.debug("ErrorReporterActivity:updateReportsList deleting file " + _files[i].getName() + " lastModified="
											+ new Date(lastModified));
									_files[i].delete();
								}
								else {
									reportUris.add(Uri.fromFile(_files[i]));
									if (lastModified > lastReportModified) {
										lastReportModified = lastModified;
									}
								}
							}
							Logger.instance.debug("ErrorReporterActivity:updateReportsList newLastModified=" + new Date(lastReportModified) + " mReportURIs: "
									+ reportUris.toString());
						}
					}

					// If storage or the folder is missing, reportUris is still the empty list made
					// with the field, so the count is 0 and nothing is sent.
					Toast.makeText(ErrorReporterActivity.this, "Found " + reportUris.size() + " Reports", Toast.LENGTH_SHORT).show();
					if (reportUris.size() > 0) {
						Logger.level = 0;
						String inten = "";

						try {
							// The action name is read by reflection; if that fails, inten stays
							// empty and both the stored time and the chooser are skipped.
							inten = (String) Intent.class.getField("ACTION_SEND_MULTIPLE").get(null);
						}
						catch (IllegalArgumentException e) {
						}
						catch (SecurityException e) {
						}
						catch (IllegalAccessException e) {
						}
						catch (NoSuchFieldException e) {
						}

						if (inten.length() > 0) {
							SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
							// Saved before the chooser opens, so these files are deleted on the
							// next scan even if the user cancels sending.
							editor.putLong("last_error_report_time", lastReportModified);
							editor.commit();

							Intent emailIntent = new Intent(inten);
							emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							emailIntent.setType("text/plain");

							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "android-errors@reports.example" });
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, reportUris.size() + " report files attached");
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Acme Error Reports");
							emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, reportUris);

							// A chooser lets the user pick the sending app; the attachments travel
							// as a parcelable list of file URIs.
							startActivity(Intent.createChooser(emailIntent, "Send Error Reports using:"));
						}
					}
				}
			}
		});

	}
}
