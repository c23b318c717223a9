/*
 * Holds one contact's profile: nickname, mood, status, country, two images and a version. Changes
 * go through recordChange, which saves and notifies listeners at once, or only at endBatch inside
 * a beginBatch/endBatch pair. Columns waiting to be written collect in the values map, which is
 * cleared once a write succeeds and the state returns to Normal. getCountry loads from the cache
 * table on first use and asks the server for the long profile when more than 90 seconds have
 * passed since the last request.
 */
package com.teltelin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltelin.logging.Logger;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.message.LongProfileRequestMessage;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.session.BaseEvent;
import com.teltelin.session.ContactsTable;
import com.teltelin.session.EventState;
import com.teltelin.session.Table;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ContactInfo extends BaseEvent implements Contact2
{
	private UserId userId;
	private ContactsTable cache;

	private String country;
	private String mood;
	private String nickname;
	private String nicknameLower;

	/**
	 * -1 means not loaded yet; getCountry turns it into the cached value or 0, and update accepts
	 * only strictly higher versions.
	 */
	private int version = -1;
	private int revision = 0;
	
	/**
	 * Time of the last profile request in milliseconds; 0 makes the first getCountry call send
	 * one.
	 */
	private long lastRequestTime = 0;

	private OnlineStatus status;

	private Bitmap smallImage;
	private Bitmap largeImage;

	/**
	 * Column name to value pairs that saveToDatabase writes; they are kept until a write succeeds.
	 */
	protected ContentValues values = new ContentValues();
	
	private ArrayList<BuddyCallback> listeners = new ArrayList<BuddyCallback>();
	/**
	 * Created lazily by recordChange and set back to null after listeners are notified.
	 */
	private ArrayList<TripleHolder> pendingChanges;
	/**
	 * When set, recordChange only flags changed and leaves the save to endBatch.
	 */
	private boolean batching = false;
	private boolean changed = false;

	public static final String TEST_USER_ID = Constants.getTestCallKey();

	public ContactInfo(UserId su)
	{
		this.userId = su;

		// Only the test-call id gets the bundled pictures and version 1. It then counts as loaded,
		// and update needs version 2 or higher to replace them.
		if (userId.getId().equalsIgnoreCase(TEST_USER_ID))
		{
			try
			{
				largeImage = BitmapFactory.decodeResource(TeltelinApplication.getInstance().getAppContext().getResources(),
					DrawableRes.testCallLarge);
				smallImage = BitmapFactory.decodeResource(TeltelinApplication.getInstance().getAppContext().getResources(),
					DrawableRes.testCallSmall);
				version = 1;				
				Logger.log.debug("teltelin-test-call image is ok");
			}
			catch (Exception e)
			{
				Logger.logException("Error", e);
			}
		}
	}

	public ContactInfo(ContactsTable cache, UserId p)
	{
		this(p);
		this.cache = cache;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean eq = false;
		if (o != null && o instanceof ContactInfo)
		{
			ContactInfo other = (ContactInfo) o;
			// Equality depends on the user id alone, so two objects for the same user are equal
			// whatever their profile data.
			eq = userId.equals(other.userId);
		}
		return eq;
	}

	@Override
	public final Table getCache()
	{
		return cache;
	}

	@Override
	public final ContentValues getValues()
	{
		return values;
	}

	@Override
	public final void onStateChange(EventState next)
	{
		// Normal follows a successful write, so the queued values are dropped; other states keep
		// them.
		if (next == EventState.Normal)
		{
			values.clear();
		}
	}

	@Override
	public final int getVersion()
	{
		return version;
	}

	@Override
	public final String getCountry()
	{
		// If loading from the cache leaves version at -1, 0 marks the contact as loaded with no
		// profile, so the cache is not read again.
		if (version == -1)
		{
			if (cache != null)
			{
				cache.load(this);
			}
			if (version == -1)
			{
				version = 0;
			}
		}
		
		// Example: with lastRequestTime 0 the difference is the whole clock value, so the first
		// call sends; after that, a call sends only once more than 90000 ms have passed.
		boolean shouldRequestProfile = version  == -1 || (System.currentTimeMillis() - lastRequestTime > 90000);

		if (shouldRequestProfile)
		{
			//fetch the images
			try
			{
				ConnectionManager connManager = TeltelinApplication.getInstance().getConnectionManager();
				if (connManager != null)
				{
					MessageObserver observer = connManager.getMessageObserver();
					if (observer != null)
					{
						// With no connection manager or observer nothing is sent, but the request
						// time is still stamped below.
						observer.onMessage(new LongProfileRequestMessage(userId, version));
					}
				}

				lastRequestTime = System.currentTimeMillis();				
			}
			catch (IOException e)
			{
				Logger.logException("ContactInfo:getImage: IOException while trying to send a LongProfileRequest to server.",
					e);
			}
		}
		
		return country;
	}

	@Override
	public final Bitmap getSmallImage()
	{
		return smallImage;
	}

	@Override
	public final Bitmap getLargeImage()
	{
		return largeImage;
	}
	
	@Override
	public final String getMood()
	{
		return mood;
	}

	/**
	 * @deprecated See getDisplayName
	 */
	@Override
	@Deprecated
	public final String getNickname()
	{
		return nickname;
	}

	@Override
	public final String getDisplayName()
	{
		// A null or blank nickname, such as "  ", falls back to the raw user id.
		String n = nickname;
		if (n == null || n.trim().length() == 0)
		{
			n = userId.getId();
		}
		return n;
	}

	@Override
	public final OnlineStatus getStatus()
	{
		return status;
	}

	@Override
	public String toString()
	{
		return this.userId.toString();
	}

	@Override
	public final void addListener(BuddyCallback l)
	{
		// Duplicates by equals are ignored, so each listener is called once per save.
		if (!listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	public final void update(Bitmap large, Bitmap small, String country, int version)
	{
		// An equal or lower version does nothing; for example, version 3 over a stored 3 is
		// ignored.
		if (version > this.version)
		{
			values.put("Version", version);

			if (country != null)
			{
				values.put("Country", country);
			}
			else
			{
				values.putNull("Country");
			}

			if (large != null)
			{
				// Raw pixels are stored as height times bytes per row; for example, an 80x80
				// ARGB_8888 image gives 80 × 320 = 25600 bytes. The config name goes in its own
				// column because the raw bytes don't record it.
				ByteBuffer buffer = ByteBuffer.allocate(large.getHeight() * large.getRowBytes());
				large.copyPixelsToBuffer(buffer);

				values.put("LImage", buffer.array());
				if (large.getConfig() != null)
				{
					values.put("LImageFormat", large.getConfig().toString());
				}
			}
			else
			{
				values.putNull("LImage");
			}
			if (small != null)
			{
				ByteBuffer buffer = ByteBuffer.allocate(small.getHeight() * small.getRowBytes());
				small.copyPixelsToBuffer(buffer);

				values.put("SImage", buffer.array());
				values.put("SImageFormat", small.getConfig().toString());				
			}
			else
			{
				values.putNull("SImage");
			}
			
			// Marks the event Modified so the queued values count as unsaved; any state other than
			// Normal is left unchanged.
			if (getState() == EventState.Normal)
			{
				onStateChange(EventState.Modified);
			}

			// Outside a batch a batch is opened here, so one save and notification follow once the
			// fields below are assigned. copyFrom batches so one save follows all changes.
			boolean ownBatch = !batching;
			if (ownBatch)
			{
				beginBatch();
			}
			// Changes are recorded with the old field values, before the fields below overwrite
			// them.
			recordChange("Country", this.country, country);
			recordChange("Version", this.version, version);
			
			recordChange("LImage", this.largeImage, large);
			recordChange("SImage", this.smallImage, small);
			
			this.country = country;
			this.version = version;

			this.largeImage = large;
			this.smallImage = small;
			if (ownBatch)
			{
				endBatch();
			}
		} 
	}

	public final void updateImages(Bitmap large, String country, int version)
	{
		// The version is checked first, so a stale update does no scaling work.
		if (version >this.version)
		{
			if (large == null)
			{
				update(null, null, country, version);
			}
			else
			{
				Bitmap smallImg = null, largeImg=null;
				// An input already 80x80 becomes the large image and is scaled down to 50x50. A
				// 50x50 input becomes the small image and is scaled up to 80x80. Any other size is
				// scaled to both.
				if (large.getHeight() == 80 && large.getWidth() == 80)
				{
					largeImg = large;
				}
				else if (large.getHeight() == 50 && large.getWidth() == 50)
				{
					smallImg = large;
				}
	
				if (largeImg == null)
				{
					largeImg = Bitmap.createScaledBitmap(large, 80, 80, false);
				}
	
				if (smallImg == null)
				{
					smallImg = Bitmap.createScaledBitmap(large, 50, 50, false);
				}
	
				update(largeImg, smallImg, country, version);
			}
		}
	}
	
	/**
	 * Mood is also queued as a column to write. Each call records a change, even when the value is
	 * unchanged.
	 */
	public final void setMood(String on)
	{
		String old = mood;
		mood = on;

		values.put("Mood", mood);
		recordChange("Mood", old, mood);		
	}

	public void setNickname(String n)
	{
		// n must not be null, because toLowerCase is called on it first.
		nicknameLower = n.toLowerCase();
		String old = nickname;
		this.nickname = n;
		recordChange("Nickname", old, this.nickname);
	}

	public void setStatus(OnlineStatus s)
	{
		OnlineStatus old = this.status;
		this.status = s;
		recordChange("UserStatus", old, this.status);
	}

	@Override
	public final UserId getUserId()
	{
		return userId;
	}

	@Override
	public final void copyFrom(Contact2 p)
	{
		// One batch wraps all the copies, so if any field changed, a single save and one listener
		// notification follow at endBatch.
		beginBatch();
		
		// Only a positive version is copied. Source fields that are null leave the current values
		// here untouched.
		if (p.getVersion() > 0)
		{
			update(p.getLargeImage(), p.getSmallImage(), p.getCountry(), p.getVersion());
		}
		if (p.getNickname() != null)
		{
			setNickname(p.getNickname());
		}

		if (p.getStatus() != null)
		{
			setStatus(p.getStatus());
		}

		if (p.getMood() != null)
		{
			setMood(p.getMood());
		}
		
		endBatch();

	}

	/**
	 * Batches don't nest: the first endBatch ends the batch.
	 */
	public final void beginBatch()
	{
		batching = true;
		changed = false;
	}

	public final void endBatch()
	{
		// Nothing is saved or notified unless a change was recorded during the batch.
		if (batching && changed)
		{
			saveToDatabase();
		}
		batching = false;
		changed = false;
	}

	@Override
	public final boolean isPlaceholder()
	{
		return false;
	}

	@Override
	public final int getRevision()
	{
		return revision;
	}
	
	@Override
	public final void setRevision(int rev)
	{
		this.revision = rev;
	}
	
	private void saveToDatabase()
	{
		// Without a cache table nothing is written, but listeners are still notified below.
		if (cache != null)
		{
			ContactsTable table = cache;
			long time = System.currentTimeMillis();
			
			ContentValues values = this.values;
			// With no queued columns, for example after only a status change, the database is
			// skipped.
			if (values.size() > 0)
			{				
				SQLiteDatabase db = table.getDatabase();

				long recordId = getRecordId();
				// -99 marks a row id that is not known yet. A known id updates that row directly.
				// Otherwise the row is matched by service code and user id, ignoring case, and a
				// new row is inserted when the update does not hit exactly one row.
				if (recordId != -99L)
				{					
					try
					{
						int updated = db.update(table.getTableName(), values, "_id = ?",
							new String[] { String.valueOf(recordId) });
						// Only exactly one updated row counts as success; otherwise the values
						// stay queued and go out with the next save.
						if (updated != 1)
						{
							Logger.log.error("Failed to update record(" + toString() + ") RecordId=" + recordId);
						}
						else
						{
							onStateChange(EventState.Normal);
						}
					}
					catch (Exception x)
					{
						Logger.log.error("Error while updating cache " + toString() + " Exception=" + x.toString());
					}
				}
				else
				{
					try
					{
						int updated = db.update(table.getTableName(), values, "Service = ? AND UserId = ? COLLATE NOCASE", new String[] {
							String.valueOf(userId.getService().getCode()), userId.getId() });
						if (updated != 1)
						{
							// The key columns are added only when inserting, since the update
							// above matched on them.
							values.put("Service", userId.getService().getCode());
							values.put("UserId", userId.getId());
	
							long recId = db.insertOrThrow(table.getTableName(), null, values);
							if (recId == -1L)
							{
								Logger.log.error("Inserting record failed!(" + toString() + ")");
							}
							else
							{
								// Keeping the new row id lets later saves update by _id.
								setRecordId(recId);
								onStateChange(EventState.Normal);
							}
						}
						else
						{
							onStateChange(EventState.Normal);
						}
					}
					catch (Exception x)
					{
						Logger.log.error("Error while updating cache " + toString() + " Exception=" + x.toString());
					}
				}
			}
			time = System.currentTimeMillis() - time;
		}
		
		// Listeners are notified even when the write failed or was skipped.
		notifyListeners();
	}
	
	private void notifyListeners()
	{
	
		// The size is read on every pass, so listeners added during notification are also called.
		for (int i = 0; i < listeners.size(); i++)
		{
			BuddyCallback l = listeners.get(i);
			l.onContactChanged(this);
		}
		pendingChanges.clear();
		pendingChanges = null;	
	}

	/**
	 * Each change is kept as a name with its old and new values. The change counts even when both
	 * values are equal.
	 */
	protected final void recordChange(String item, Object from, Object to)
	{
		if (pendingChanges == null)
		{
			pendingChanges = new ArrayList<TripleHolder>(3);
		}
		
		pendingChanges.add(new TripleHolder(item, from, to));
		if (batching)
		{
			changed = true;
		}
		else
		{
			saveToDatabase();
		}
	}

	/** A caller-id name stands in for a nickname the profile does not give. */
	@Override
	public final void setCallerIdInfo(com.tortanor.ui.CallerIdInfo info)
	{
		// A null caller-id name is ignored, and a nickname that is already set is never
		// overwritten.
		if ((nickname == null || nickname.trim().length() == 0) && info.getName() != null)
		{
			setNickname(info.getName());
		}
	}

	/** A teltelin user's number is its user id. */
	@Override
	public final ContactField getPhone()
	{
		return new ContactField(userId.getId(), PhoneType.MOBILE, true, null);
	}

	/** The server hands the picture itself (long profile), never an address. */
	@Override
	public final String getAvatarUrl()
	{
		return null;
	}
}
