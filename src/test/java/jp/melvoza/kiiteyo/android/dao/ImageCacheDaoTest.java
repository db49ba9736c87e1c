package jp.melvoza.kiiteyo.android.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheDaoTest {

	@Test
	public void keepsImagesByUrlAndDropsTheOldestPastTheCap() throws Exception {
		ImageCacheDao dao = new ImageCacheDao(RuntimeEnvironment.getApplication());
		dao.insertOrUpdate("http://img/0", new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, dao.selectImageDataByURL("http://img/0"));
		assertNull(dao.selectImageDataByURL("http://img/none"));

		// an existing URL keeps its first data
		dao.insertOrUpdate("http://img/0", new byte[]{9});
		assertArrayEquals(new byte[]{1, 2, 3}, dao.selectImageDataByURL("http://img/0"));

		Thread.sleep(20);
		for (int i = 1; i < 200; i++) {
			dao.insertOrUpdate("http://img/" + i, new byte[]{(byte) i});
		}
		assertNotNull(dao.selectImageDataByURL("http://img/0"));

		// the 201st image makes room by dropping the oldest rows
		dao.insertOrUpdate("http://img/200", new byte[]{7});
		assertNull(dao.selectImageDataByURL("http://img/0"));
		assertArrayEquals(new byte[]{7}, dao.selectImageDataByURL("http://img/200"));
	}
}
