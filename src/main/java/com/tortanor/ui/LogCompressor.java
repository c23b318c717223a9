/*
 * Zips a log file on a background thread into namePrefix + logName + ".zip" as a single entry,
 * sending the running byte position to the handler as progress. When it finishes without
 * interruption, it asks the activity, on the UI thread, to send the zip. An IOException shows a
 * toast instead and sends nothing. Both streams are closed on every path.
 */
package com.tortanor.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.teltelin.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LogCompressor extends Thread
{
  final MainSettingsActivity activity;
  private File logFile;
  private String logName;
  private long maxBytes;
  private String namePrefix;
  private Handler handler;

  public LogCompressor(MainSettingsActivity activity, File logFile, long maxBytes, String namePrefix, String logName, Handler handler)
  {
    this.activity = activity;
    this.logFile = logFile;
    this.maxBytes = maxBytes;
    this.namePrefix = namePrefix;
    this.logName = logName;
    this.handler = handler;
  }

  public final void run()
  {
    FileInputStream input = null;
    long position = 0L;
    // namePrefix is joined straight onto logName, so any directory separator has to be part of
    // namePrefix.
    final String zipPath = this.namePrefix + this.logName + ".zip";
    ZipOutputStream zipOutput = null;
    try
    {
      File zipFile = new File(zipPath);
      input = new FileInputStream(this.logFile);
      FileOutputStream fileOutput = new FileOutputStream(zipFile);
      zipOutput = new ZipOutputStream(new BufferedOutputStream(fileOutput));
      zipOutput.setLevel(9);
      // Method 8 is DEFLATED, and level 9 is the strongest compression.
      zipOutput.setMethod(8);
      zipOutput.putNextEntry(new ZipEntry(this.logName + ".log"));
      // only the last 15 MB of the log are compressed
      long skipBytes = Math.max(0L, this.maxBytes - 15728640L);
      // For example, a maxBytes of 20 MB skips the first 5 MB. skip may return less than
      // requested, and position records what was actually skipped.
      if (skipBytes > 0L)
        position = input.skip(skipBytes);
      byte[] buffer = new byte[1024];
      while (!isInterrupted())
      {
        int read = input.read(buffer);
        // The check happens before writing, so the output can run past maxBytes by less than one
        // buffer.
        if ((read == -1) || (position > this.maxBytes))
          break;
        position += read;
        zipOutput.write(buffer, 0, read);
        Message message = this.handler.obtainMessage();
        // Casting to int keeps progress correct only up to about 2 GB.
        message.arg1 = ((int)position);
        this.handler.sendMessage(message);
      }
      zipOutput.flush();
      zipOutput.closeEntry();
      zipOutput.finish();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      Logger.error("MainSettingsActivity:sendTeltelinLog error compressing log file " + e.toString());
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        public final void run()
        {
          // 1 is Toast.LENGTH_LONG.
          Toast.makeText(LogCompressor.this.activity, "Error compressing log file", 1).show();
        }
      });
      // The finally block still closes the streams, but the send is skipped.
      return;
    }
    finally
    {
      if (zipOutput != null)
      {
        try
        {
          zipOutput.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    // An interrupt ends the loop early and the zip is still finished and closed; only the send is
    // skipped.
    if (!isInterrupted())
      this.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
          activity.sendTeltelinLog(zipPath);
        }
      });
  }
}
