/*
 * Exercises the JSON row store with three inserted rows. It checks selection in insertion order,
 * the age cutoff in seconds for selecting and deleting, the row limit, both sort orders of
 * selectAll, the row count and deletion by id.
 */
package com.solvoria.android.sdk.common.log;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonDaoTest {

    @Test
    public void keepsRowsOldestFirstAndDropsExpiredOnes() throws Exception {
        JsonDao dao = new JsonDao(RuntimeEnvironment.getApplication());
        dao.insert(new JsonEntity("{\"n\":1}"));
        // Sleeping past one second makes the first row older than the one-second cutoff used
        // below, while the other two rows stay newer.
        Thread.sleep(1100);
        long second = dao.insert(new JsonEntity("{\"n\":2}"));
        dao.insert(new JsonEntity("{\"n\":3}"));

        // With a limit of 2, the three fresh rows come back oldest first and only two are
        // returned.
        List<JsonEntity> rows = dao.selectUnExpired(60, 2);
        assertEquals(2, rows.size());
        assertEquals("{\"n\":1}", rows.get(0).json);

        // the first row is older than one second
        List<JsonEntity> recent = dao.selectUnExpired(1, 10);
        assertEquals(2, recent.size());
        assertEquals(second, recent.get(0).getId());

        // newest first, or as stored
        assertEquals("{\"n\":3}", dao.selectAll(true).get(0).json);
        assertEquals("{\"n\":1}", dao.selectAll(false).get(0).json);

        // Only the first row is past one second, so 2 rows remain; deleting the second id then
        // leaves n:3 as the first unexpired row.
        dao.deleteExpired(1);
        assertEquals(2, dao.selectCount());
        dao.delete(second);
        assertEquals("{\"n\":3}", dao.selectUnExpired(60, 10).get(0).json);
    }
}
