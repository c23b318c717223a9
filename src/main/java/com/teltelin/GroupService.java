package com.teltelin;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.teltelin.config.FeatureFlags;
import com.teltelin.db.GroupsTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Group chats through the SDK's group service: creating a group with its members (kept in Groups_Table),
 * leaving one, and the group notifications (the SDK's, kept in Groups_Table before the screens hear of them).
 */
public final class GroupService {

	private static final GroupService instance = new GroupService();

	private final java.util.concurrent.CopyOnWriteArrayList<KandyGroupServiceNotificationListener> groupListeners = new java.util.concurrent.CopyOnWriteArrayList<KandyGroupServiceNotificationListener>();
	private final java.util.concurrent.CopyOnWriteArrayList<ChatUserListener> chatListeners = new java.util.concurrent.CopyOnWriteArrayList<ChatUserListener>();
	private final ArrayList<String> pendingNames = new ArrayList<String>();
	private android.net.Uri pendingImage;

	public static GroupService getInstance() {
		return instance;
	}

	private static IKandyGroupService service() {
		return Kandy.getServices().getGroupService();
	}

	/** Creates the group, then adds the members; the listener gets the group with the members the SDK took. */
	public void createGroup(String name, final ArrayList<UserId> members, final GroupResponseListener listener) {
		KandyGroupParams params = new KandyGroupParams();
		params.setGroupName(name);
		service().createGroup(params, new KandyGroupResponseListener() {
			@Override
			public void onRequestSucceded(KandyGroup created) {
				List<KandyRecord> records = new ArrayList<KandyRecord>();
				try {
					for (UserId member : members) {
						records.add(new KandyRecord(member.getId(), FeatureFlags.getString("domain_name")));
					}
				} catch (KandyIllegalArgumentException e) {
					listener.onRequestFailed(-1, e.getMessage());
					return;
				}
				service().addParticipants(created.getGroupId(), records, new KandyGroupResponseListener() {
					@Override
					public void onRequestSucceded(KandyGroup group) {
						ChatGroup chatGroup = new ChatGroup(group);
						store(group);
						listener.onRequestSucceeded(chatGroup);
						for (ChatUserListener l : chatListeners) {
							l.onGroupsListChanged();
						}
					}

					@Override
					public void onRequestFailed(int code, String error) {
						listener.onRequestFailed(code, error);
					}
				});
			}

			@Override
			public void onRequestFailed(int code, String error) {
				listener.onRequestFailed(code, error);
			}
		});
	}

	private static GroupsTable table() {
		return (GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table");
	}

	/** Keeps the SDK's group in Groups_Table (name, picture, date, participants) and returns it. */
	private static Group store(KandyGroup kandyGroup) {
		return store(kandyGroup, null);
	}

	/** The picture is the one fetched, else the SDK's local copy. */
	private static Group store(KandyGroup kandyGroup, android.net.Uri fetched) {
		ChatGroup chatGroup = new ChatGroup(kandyGroup);
		GroupsTable table = table();
		Group group = new Group(table, chatGroup.getGroupId(), chatGroup.getName(), fetched != null ? fetched
				: kandyGroup.getImage() != null ? kandyGroup.getImage().getLocalDataUri() : null, kandyGroup.getCreationDate());
		group.getParticipants().addAll(chatGroup.getParticipants());
		table.save(group);
		return group;
	}

	/**
	 * Stores the group again, then runs next. A picture that a member set on another device has no local copy
	 * here: it is fetched first, so that the screens show it.
	 */
	private static void replace(final KandyGroup kandyGroup, final Runnable next) {
		if (kandyGroup.getImage() == null || kandyGroup.getImage().getLocalDataUri() != null) {
			replace(kandyGroup, (android.net.Uri) null);
			next.run();
			return;
		}
		service().downloadGroupImage(kandyGroup.getGroupId(), new KandyResponseProgressListener() {
			@Override
			public void onRequestSucceded(android.net.Uri picture) {
				replace(kandyGroup, picture);
				next.run();
			}

			@Override
			public void onRequestFailed(int code, String error) {
				replace(kandyGroup, (android.net.Uri) null);
				next.run();
			}

			@Override
			public void onProgressUpdate(IKandyTransferProgress progress) {
			}
		});
	}

	/**
	 * Stores the group again, its participants as the SDK gives them (removed members go). A picture that
	 * isn't fetched here (its fetch failed, or another one of it is under way) leaves the one stored before.
	 */
	private static synchronized Group replace(KandyGroup kandyGroup, android.net.Uri picture) {
		GroupsTable table = table();
		UserId id = GroupIdConverter.toUserId(kandyGroup.getGroupId());
		Group old = table.getGroup(id.getId(), false);
		if (old != null) {
			for (UserId participant : old.getParticipants()) {
				table.removeParticipant(id, participant);
			}
			if (picture == null && kandyGroup.getImage() != null && kandyGroup.getImage().getLocalDataUri() == null) {
				picture = old.getPhotoUri();
			}
		}
		return store(kandyGroup, picture);
	}

	private static KandyRecord record(UserId groupId) throws KandyIllegalArgumentException {
		return new KandyRecord(groupId.getId());
	}

	private static List<KandyRecord> participants(List<Connection> connections) throws KandyIllegalArgumentException {
		List<KandyRecord> records = new ArrayList<KandyRecord>();
		for (Connection connection : connections) {
			records.add(new KandyRecord(connection.getParticipant().getId(), FeatureFlags.getString("domain_name")));
		}
		return records;
	}

	/** Hands the SDK's answer on: the group is stored again (removed members go) and the callback told. */
	private KandyGroupResponseListener answer(final GroupCallback callback, final boolean nameChanged, final boolean imageChanged) {
		return new KandyGroupResponseListener() {
			@Override
			public void onRequestSucceded(KandyGroup result) {
				final UserId id = GroupIdConverter.toUserId(result.getGroupId());
				replace(result, new Runnable() {
					@Override
					public void run() {
						Group group = table().getGroup(id.getId(), false);
						callback.onSuccess(group);
						for (ChatUserListener l : chatListeners) {
							if (id.equals(l.getChatUserId())) {
								if (nameChanged) {
									l.onGroupNameChanged(group.getName());
								}
								if (imageChanged) {
									l.onGroupImageChanged();
								}
							}
						}
					}
				});
			}

			@Override
			public void onRequestFailed(int code, String error) {
				callback.onError(code, error);
			}
		};
	}

	public void addParticipants(UserId groupId, List<Connection> connections, GroupCallback callback) {
		try {
			service().addParticipants(record(groupId), participants(connections), answer(callback, false, false));
		} catch (KandyIllegalArgumentException e) {
			callback.onError(-1, e.getMessage());
		}
	}

	public void removeParticipants(UserId groupId, List<Connection> connections, GroupCallback callback) {
		try {
			service().removeParticipants(record(groupId), participants(connections), answer(callback, false, false));
		} catch (KandyIllegalArgumentException e) {
			callback.onError(-1, e.getMessage());
		}
	}

	/** Renames the group; the name counts as pending until removePendingName. */
	public void setGroupName(UserId groupId, String name, GroupCallback callback) {
		synchronized (pendingNames) {
			pendingNames.add(name);
		}
		try {
			service().updateGroupName(record(groupId), name, answer(callback, true, false));
		} catch (KandyIllegalArgumentException e) {
			callback.onError(-1, e.getMessage());
		}
	}

	/** Sets the group's picture; it counts as pending until clearPendingImage. */
	public void setGroupImage(UserId groupId, android.net.Uri image, GroupCallback callback) {
		pendingImage = image;
		try {
			service().updateGroupImage(record(groupId), image, answer(callback, false, true));
		} catch (KandyIllegalArgumentException e) {
			callback.onError(-1, e.getMessage());
		}
	}

	public boolean isNamePending(String name) {
		synchronized (pendingNames) {
			return pendingNames.contains(name);
		}
	}

	public void removePendingName(String name) {
		synchronized (pendingNames) {
			pendingNames.remove(name);
		}
	}

	public android.net.Uri getPendingImage() {
		return pendingImage;
	}

	public void clearPendingImage() {
		pendingImage = null;
	}

	/** A JPEG file for a group picture (camera or crop output) in the application's storage. */
	public android.net.Uri createImageUri(String fileName) {
		java.io.File dir = new java.io.File(com.teltelin.util.Serializer.getExternalStorageDir(), "groups");
		dir.mkdirs();
		// the SDK takes an image by its extension
		return android.net.Uri.fromFile(new java.io.File(dir, fileName + ".jpg"));
	}

	public void register(ChatUserListener listener) {
		chatListeners.addIfAbsent(listener);
	}

	public void unregister(ChatUserListener listener) {
		chatListeners.remove(listener);
	}

	/** Leaves the group; once the SDK took it, Groups_Table no longer has the user in it (the members hear of it, not he) */
	public void leaveGroup(final UserId groupId, final KandyResponseListener listener) {
		try {
			service().leaveGroup(new KandyRecord(groupId.getId()), new KandyResponseListener() {
				@Override
				public void onRequestSucceded() {
					table().removeParticipant(groupId, new UserId(TeltelinApplication.getInstance().getUsername(), TServiceId.EOFServiceId));
					listener.onRequestSucceded();
				}

				@Override
				public void onRequestFailed(int code, String error) {
					listener.onRequestFailed(code, error);
				}
			});
		} catch (KandyIllegalArgumentException e) {
			listener.onRequestFailed(-1, e.getMessage());
		}
	}

	/** The screens hear of the SDK's group events once Groups_Table has the group as it now is (see listen). */
	public void register(KandyGroupServiceNotificationListener listener) {
		groupListeners.addIfAbsent(listener);
	}

	public void unregister(KandyGroupServiceNotificationListener listener) {
		groupListeners.remove(listener);
	}

	/** Hears the SDK's group events (they come by push): a member who didn't make a group gets it in Groups_Table. */
	public void listen() {
		service().registerNotificationListener(events);
	}

	private final KandyGroupServiceNotificationListener events = new KandyGroupServiceNotificationListener() {
		@Override
		public void onGroupUpdated(IKandyGroupUpdated event) {
			refresh(event, null);
		}

		@Override
		public void onGroupDestroyed(IKandyGroupDestroyed event) {
			refresh(event, null);
		}

		@Override
		public void onParticipantJoined(IKandyGroupParticipantJoined event) {
			refresh(event, null);
		}

		@Override
		public void onParticipantKicked(IKandyGroupParticipantKicked event) {
			refresh(event, event.getBooted());
		}

		@Override
		public void onParticipantLeft(IKandyGroupParticipantLeft event) {
			refresh(event, java.util.Collections.singletonList(event.getLeaver()));
		}
	};

	/**
	 * Takes out those who went (one who went can't fetch the group any more), stores the group as the SDK has it, then
	 * (when the phone didn't have it) shows its messages' notifications again, so they name it as stored though they
	 * came before it, and tells the screens.
	 */
	private void refresh(final IKandyGroupMessage event, List<KandyRecord> gone) {
		final UserId id = GroupIdConverter.toUserId(event.getGroupId());
		final boolean known = GroupsTable.isGroup(id);
		if (gone != null) {
			for (KandyRecord user : gone) {
				table().removeParticipant(id, RecordConverter.toUserId(user));
			}
		}
		service().getGroupById(event.getGroupId(), new KandyGroupResponseListener() {
			@Override
			public void onRequestSucceded(KandyGroup group) {
				replace(group, new Runnable() {
					@Override
					public void run() {
						for (com.teltelin.event.TeltelinEvent shown : TeltelinApplication.getInstance().getProfileManager().getEvents()) {
							if (!known && shown.getNew() != 0 && shown.isShowNotification() && id.equals(shown.getUserId())) {
								TeltelinApplication.getInstance().getProfileManager().addNotification(shown);
							}
						}
						relay(event);
					}
				});
			}

			@Override
			public void onRequestFailed(int code, String error) {
				relay(event);
			}
		});
	}

	private void relay(IKandyGroupMessage event) {
		for (KandyGroupServiceNotificationListener l : groupListeners) {
			if (event instanceof IKandyGroupUpdated) {
				l.onGroupUpdated((IKandyGroupUpdated) event);
			} else if (event instanceof IKandyGroupDestroyed) {
				l.onGroupDestroyed((IKandyGroupDestroyed) event);
			} else if (event instanceof IKandyGroupParticipantJoined) {
				l.onParticipantJoined((IKandyGroupParticipantJoined) event);
			} else if (event instanceof IKandyGroupParticipantKicked) {
				l.onParticipantKicked((IKandyGroupParticipantKicked) event);
			} else if (event instanceof IKandyGroupParticipantLeft) {
				l.onParticipantLeft((IKandyGroupParticipantLeft) event);
			}
		}
	}
}
