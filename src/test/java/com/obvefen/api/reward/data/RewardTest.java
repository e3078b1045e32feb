/*
 * Checks that a reward reads each field from its own JSON key, and that a reward built from null
 * reads a null name and zero points.
 */
package com.obvefen.api.reward.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvefen.json.JsonWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Test
    public void readsEachFieldFromItsKey() throws Exception {
        Reward reward = new Reward(new JsonWrapper(new JSONObject("{id:w1,name:Mug,points:300,image:'http://img/mug.png',"
                + "type:physical,expires_at:'2027-06-30',url:'http://portal/w1',tier:gold}")));
        // Joining every getter with spaces checks all eight fields in one assertion, with points
        // turned into text.
        assertEquals("w1 Mug 300 http://img/mug.png physical 2027-06-30 http://portal/w1 gold",
                String.join(" ", reward.getId(), reward.getName(), "" + reward.getPointValue(), reward.getImageURL(),
                        reward.getType(), reward.getValidUntil(), reward.getUrl(), reward.getTier()));

        Reward empty = new Reward(null);
        assertNull(empty.getName());
        assertEquals(0, empty.getPointValue());
    }
}
