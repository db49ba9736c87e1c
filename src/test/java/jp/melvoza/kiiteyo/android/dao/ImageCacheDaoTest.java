/*
 * Two tests on a database. The first checks the image cache DAO: it stores bytes by URL, keeps the
 * first data for a URL, and drops the oldest rows once a 201st URL arrives. The second builds a
 * SCORE table from an annotated class and runs SQL through a proxy made from an annotated
 * interface, checking that doubles, shorts, booleans and enums survive the round trip.
 */
package jp.melvoza.kiiteyo.android.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melvoza.kiiteyo.android.database.DaoProxyFactory;
import jp.melvoza.kiiteyo.android.database.SQLCreator;
import jp.melvoza.kiiteyo.android.database.SQLExecuter;
import jp.melvoza.kiiteyo.android.database.annotation.Arguments;
import jp.melvoza.kiiteyo.android.database.annotation.Column;
import jp.melvoza.kiiteyo.android.database.annotation.SQL;
import jp.melvoza.kiiteyo.android.database.annotation.Table;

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

		// Makes img/0 clearly older than the 199 rows inserted next, so it is the one dropped when
		// the cap is passed.
		Thread.sleep(20);
		for (int i = 1; i < 200; i++) {
			dao.insertOrUpdate("http://img/" + i, new byte[]{(byte) i});
		}
		// 200 rows are now stored and img/0 is still there, so 200 fit under the cap.
		assertNotNull(dao.selectImageDataByURL("http://img/0"));

		// the 201st image makes room by dropping the oldest rows
		dao.insertOrUpdate("http://img/200", new byte[]{7});
		assertNull(dao.selectImageDataByURL("http://img/0"));
		assertArrayEquals(new byte[]{7}, dao.selectImageDataByURL("http://img/200"));
	}

	@Table(name = "SCORE")
	public static class Score {
		@Column(name = "ID", isPrimaryKey = true)
		public int id;
		public double rate;
		public short level;
		public boolean done;
		public TimeUnit unit;
	}

	public interface ScoreDao {
		@Arguments({"s"})
		@SQL("insert into SCORE (ID, RATE, LEVEL, DONE, UNIT) values (/*s.id*/0, /*s.rate*/0, /*s.level*/0, /*s.done*/0, /*s.unit*/0)")
		void insert(Score s);

		@Arguments({"done"})
		@SQL("select * from SCORE where DONE = /*done*/1 order by RATE")
		List<Score> selectByDone(Boolean done);

		@Arguments({"key"})
		@SQL("select * from SCORE where ID = /*key.id*/0")
		Score selectByKey(Object key);
	}

	@Test
	public void daoProxyKeepsNumbersFlagsAndEnumsAndBindsEachCallAnew() {
		// A null cursor factory gives an in-memory database, so the SCORE table exists only for
		// this test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		SQLExecuter.executeDDL(db, SQLCreator.createCreateTableSQL(Score.class));
		ScoreDao dao = DaoProxyFactory.createProxy(ScoreDao.class, RuntimeEnvironment.getApplication(), db);
		double[] rates = {10.5, 9.5, 1.5};
		for (int i = 0; i < rates.length; i++) {
			Score s = new Score();
			s.id = i + 1;
			s.rate = rates[i];
			// The casts give levels 10, 9 and 1. Ids 1 and 2 are done.
			s.level = (short) rates[i];
			s.done = i < 2;
			s.unit = TimeUnit.SECONDS;
			dao.insert(s);
		}

		// a Boolean finds the flags stored as 1, a double sorts as a number, a short and an enum read back
		List<Score> done = dao.selectByDone(true);
		assertEquals(2, done.size());
		// As text "10.5" would sort before "9.5", so 9.5 coming first shows numeric order. The
		// second row is id 1, with level 10.
		assertEquals(9.5, done.get(0).rate, 0);
		assertEquals(10, done.get(1).level);
		assertEquals(TimeUnit.SECONDS, done.get(1).unit);

		// an argument without the property fails that call only
		assertThrows(IllegalArgumentException.class, () -> dao.selectByKey("no id"));
		// done.get(0) is the 9.5 row, id 2. The call after the failed one still binds its own
		// argument.
		assertEquals(2, dao.selectByKey(done.get(0)).id);
	}
}
