/*
 * Takes one group through creation, adding bob, renaming, bob leaving, and destruction, with alice
 * acting through the SDK's group service. After each change it checks the type of bob's newest
 * pending message. Bob leaves over REST so that alice's registered listener gets
 * onParticipantLeft. GroupDone turns the service callbacks into a latch plus the returned group.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;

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
        /**
         * Stays null when the request fails, so await returns null and the caller's next call on
         * the result throws.
         */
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

        /**
         * Returns the group only after the latch is released, which happens for failure as well as
         * success.
         */
        KandyGroup await() throws InterruptedException {
            KandyServerFixture.await(latch);
            return group;
        }
    }

    private static String lastEventOfBob() throws Exception {
        return bobsLastMessage().get("messageType").getAsString();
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
        // The two participants are the creator and bob.
        assertEquals(2, added.await().getGroupParticipants().size());
        assertEquals("chatGroupInvite", lastEventOfBob());

        GroupDone renamed = new GroupDone();
        Kandy.getServices().getGroupService().updateGroupName(id, "Team 2", renamed);
        assertEquals("Team 2", renamed.await().getGroupName());
        assertEquals("chatGroupUpdate", lastEventOfBob());

        CountDownLatch left = new CountDownLatch(1);
        String[] leaver = new String[1];
        // Registered before bob leaves, so his departure is reported to this listener.
        Kandy.getServices().getGroupService().registerNotificationListener(new GroupEvents() {
            @Override
            public void onParticipantLeft(IKandyGroupParticipantLeft info) {
                leaver[0] = info.getLeaver().getUri();
                left.countDown();
            }
        });
        // The REST endpoint takes the user name part of the group's record as its group_id.
        bob("DELETE", "/users/chatgroups/chatgroup/members/membership?group_id=" + id.getUserName(), null);
        await(left);
        assertEquals("bob@" + DOMAIN, leaver[0]);

        Done destroyed = new Done();
        Kandy.getServices().getGroupService().destroyGroup(id, destroyed);
        destroyed.await();
    }
}
