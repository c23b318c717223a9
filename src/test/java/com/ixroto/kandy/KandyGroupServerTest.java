package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KandyGroupServerTest extends KandyServerFixture {

    /** Records a group reply. */
    static class GroupDone extends KandyGroupResponseListener {
        final CountDownLatch latch = new CountDownLatch(1);
        KandyGroup group;

        @Override
        public void onRequestSucceded(KandyGroup result) {
            group = result;
            latch.countDown();
        }

        @Override
        public void onRequestFailed(int code, String err) {
            latch.countDown();
        }

        KandyGroup await() throws InterruptedException {
            KandyServerFixture.await(latch);
            return group;
        }
    }

    private static String lastEventOfBob() throws Exception {
        JsonArray pending = bob("GET", "/devices/messages", null).getAsJsonArray("messages");
        return pending.get(pending.size() - 1).getAsJsonObject().get("messageType").getAsString();
    }

    @Test
    public void groupChangesReachTheMembers() throws Exception {
        KandyGroupParams params = new KandyGroupParams();
        params.setGroupName("Team");
        GroupDone created = new GroupDone();
        Kandy.getServices().getGroupService().createGroup(params, created);
        KandyRecord id = created.await().getGroupId();

        GroupDone added = new GroupDone();
        Kandy.getServices().getGroupService().addParticipants(id, Collections.singletonList(new KandyRecord("bob@" + DOMAIN)), added);
        assertEquals(2, added.await().getGroupParticipants().size());
        assertEquals("chatGroupInvite", lastEventOfBob());

        GroupDone renamed = new GroupDone();
        Kandy.getServices().getGroupService().updateGroupName(id, "Team 2", renamed);
        assertEquals("Team 2", renamed.await().getGroupName());
        assertEquals("chatGroupUpdate", lastEventOfBob());

        CountDownLatch left = new CountDownLatch(1);
        String[] leaver = new String[1];
        Kandy.getServices().getGroupService().registerNotificationListener(new KandyGroupServiceNotificationListener() {
            @Override
            public void onParticipantLeft(IKandyGroupParticipantLeft info) {
                leaver[0] = info.getLeaver().getUri();
                left.countDown();
            }

            @Override
            public void onGroupUpdated(IKandyGroupUpdated info) {
            }

            @Override
            public void onGroupDestroyed(IKandyGroupDestroyed info) {
            }

            @Override
            public void onParticipantJoined(IKandyGroupParticipantJoined info) {
            }

            @Override
            public void onParticipantKicked(IKandyGroupParticipantKicked info) {
            }
        });
        bob("DELETE", "/users/chatgroups/chatgroup/members/membership?group_id=" + id.getUserName(), null);
        await(left);
        assertEquals("bob@" + DOMAIN, leaver[0]);

        Done destroyed = new Done();
        Kandy.getServices().getGroupService().destroyGroup(id, destroyed);
        destroyed.await();
    }
}
