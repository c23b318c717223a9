package com.teltelin;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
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
 * leaving one, and the group notifications.
 */
public final class GroupService {

	private static final GroupService instance = new GroupService();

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
						GroupsTable table = (GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table");
						for (UserId participant : chatGroup.getParticipants()) {
							table.addParticipant(chatGroup.getGroupId(), participant);
						}
						listener.onRequestSucceeded(chatGroup);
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

	public void leaveGroup(UserId groupId, KandyResponseListener listener) {
		try {
			service().leaveGroup(new KandyRecord(groupId.getId()), listener);
		} catch (KandyIllegalArgumentException e) {
			listener.onRequestFailed(-1, e.getMessage());
		}
	}

	public void register(KandyGroupServiceNotificationListener listener) {
		service().registerNotificationListener(listener);
	}

	public void unregister(KandyGroupServiceNotificationListener listener) {
		service().unregisterNotificationListener(listener);
	}
}
