/*
 * Saves a snapshot of the ADSL test curves to a binary file, loads it back, and keeps a SQLite
 * history table (comc_his) of saved files with a timestamp and a description. writeToFile writes
 * the "COMC" header and one flag byte. It then writes the line data and averages from
 * AdslEnvironment.pLineListener, followed by each ComcCharts chart in a fixed order, and
 * loadFromFile must read them back in that same order. A successful save adds a history row, which
 * getHistoryList returns as flat triples. removeRecord and removeAllRecords delete rows together
 * with the files they name. Each database access opens a DbHelper on AdslEnvironment.mainActivity
 * and closes it afterwards, unless the caller passed in its own database.
 */
package com.zz.testengine.module.adsltest;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 曲线保存和读取
 * 
 * 
 */
public class ComcFiler
{

	/**
	 * Magic bytes at the start of every saved file; loadFromFile ignores any file whose first four
	 * bytes differ from these.
	 */
	private static final byte []	COMC_HEADER		= new byte []
													{
			'C', 'O', 'M', 'C'													};
	// '1' 表示文件中包含音调比特图
	private static final byte []	SUPP_BITS		= new byte []
													{
			'1'																	};

	private static final String		DB_NAME			= "ComcHis";
	/**
	 * Raising this version makes onUpgrade run on existing installs, which deletes every recorded
	 * file as well as the table.
	 */
	private static final int		DB_VERSION		= 3;

	/**
	 * Produces 19-character timestamps, which getHistoryList cuts to 16 characters to drop the
	 * seconds, e.g. "yyyy-MM-dd HH:mm".
	 */
	private static SimpleDateFormat	sdf				= new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");

	private static class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context ctx)
		{
			super(ctx, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE comc_his (\n  " + "dt text,\n  "
					+ "filename text,\n  " + "description text\n)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int old, int now)
		{
			// Deleting the files first uses the old rows to find their paths before the table is
			// dropped. Passing db in keeps removeAllRecords from closing the helper's own
			// database.
			removeAllRecords(db);
			db.execSQL("DROP TABLE comc_his");
			onCreate(db);
		}
	}

	/**
	 * 获得所有记录
	 * 
	 * @return
	 */
	public static List<String> getHistoryList()
	{
		// Flat list with three entries per record, in order: date to the minute, file name,
		// description.
		List<String> ret = new ArrayList<String>();
		try
		{
			SQLiteDatabase db = new DbHelper(AdslEnvironment.mainActivity)
					.getWritableDatabase();
			Cursor c = db.query("comc_his", new String []
			{
					"dt",
					"filename",
					"description"
			}, null, null, null, null, null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					String dt = c.getString(c.getColumnIndex("dt"));
					String filename = c.getString(c.getColumnIndex("filename"));
					String desc = c.getString(c.getColumnIndex("description"));
					// The `continue` in a do-while jumps to moveToNext, so a bad row is skipped
					// and the loop goes on. The length test guards the substring(0, 16) below;
					// file names of 35 characters or fewer are also dropped.
					if (dt == null || dt.length() <= 16 || filename == null
							|| filename.length() <= 35)
					{
						// 不正的记录，丢掉
						continue;
					}
					ret.add(dt.substring(0, 16));
					ret.add(filename);
					ret.add(desc);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (SQLException e)
		{
			Log.e("读入历史文件记录失败", "不支持SQLite??", e);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 从记录中和存储中删除文件
	 * 
	 * @param filename
	 *            文件名
	 * @param db
	 *            指定数据库，可设为null，此时自行找合适的
	 */
	public static void removeRecord(String filename, SQLiteDatabase db)
	{
		// Only a database opened here is closed; a database supplied by the caller stays open for
		// the caller.
		boolean needFree = false;
		if(db == null) {
			db = new DbHelper(AdslEnvironment.mainActivity).getWritableDatabase();
			needFree = true;
		}
		try
		{
			db.execSQL("DELETE FROM comc_his WHERE filename = ?",
					new Object []
					{
						filename
					});
			// The file is deleted only after the row delete succeeds, so a SQL failure leaves the
			// file in place.
			removeAFile(filename);
		} finally
		{
			if(needFree) db.close();
		}
	}

	public static void removeRecord(String filename)
	{
		removeRecord(filename, null);
	}
	/**
	 * 从存储中删除文件
	 */
	private static void removeAFile(String filename)
	{
		File file = new File(filename);
		// Missing paths and directories are skipped silently, and the boolean result of delete is
		// ignored.
		if (file.exists() && file.isFile())
		{
			try
			{
				file.delete();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除所有记录与文件
	 * 
	 * @param db
	 *            指定数据库，可设为null，此时自行找合适的
	 */
	public static void removeAllRecords(SQLiteDatabase db)
	{
		boolean needFree = false;
		if(db == null) {
			db = new DbHelper(AdslEnvironment.mainActivity).getWritableDatabase();
			needFree = true;
		}
		try
		{
			// Every recorded file is removed from storage before the rows are cleared, because the
			// rows hold the only paths.
			Cursor c = db.query("comc_his", new String []
			{
				"*"
			}, null, null, null, null, null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					String filename = c.getString(c
							.getColumnIndex("filename"));
					removeAFile(filename);
				} while (c.moveToNext());
			}
			db.execSQL("DELETE FROM comc_his");
		} finally
		{
			if(needFree) db.close();
		}
	}

	private static void saveFileRecord(String filename, String desc)
	{
		try
		{
			SQLiteDatabase db = new DbHelper(AdslEnvironment.mainActivity)
					.getWritableDatabase();
			// The current time, formatted by sdf, fills the dt column that getHistoryList later
			// cuts down.
			db.execSQL(
					"INSERT INTO comc_his (dt, filename, description) "
							+ "VALUES (?, ?, ?)",
					new Object []
					{
							sdf.format(new Date()), filename, desc
					});
			db.close();
		} catch (SQLException e)
		{
			Log.e("插入历史文件记录失败", "不支持SQLite??", e);
			e.printStackTrace();
		}
	}

	/**
	 * 保存到指定文件
	 * 
	 * @param filename
	 *            文件名
	 * @param desc
	 *            描述
	 */
	public static void writeToFile(String filename, String desc)
	{
		File file = new File(filename);
		// Flag for other code while the charts are being serialized; the finally block clears it
		// even when writing fails.
		AdslEnvironment.saving = true;
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			// This write order defines the file format, and loadFromFile reads the parts back in
			// exactly this order.
			out.write(COMC_HEADER);
			out.write(SUPP_BITS);

			AdslEnvironment.pLineListener.getLineData().writeToStream(out);
			AdslEnvironment.pLineListener.getAvgData().writeToStream(out);

			ComcCharts.chartDSLAttn.writeToStream(out);
			ComcCharts.chartDSLSnr.writeToStream(out);
			ComcCharts.chartDSLRmtAttn.writeToStream(out);
			ComcCharts.chartDSLRmtSnr.writeToStream(out);
			ComcCharts.chartDSLUpSpeed.writeToStream(out);
			ComcCharts.chartDSLDownSpeed.writeToStream(out);
			ComcCharts.chartDSLMaxUpSpeed.writeToStream(out);
			ComcCharts.chartDSLMaxDownSpeed.writeToStream(out);
			ComcCharts.chartToneBits0.writeToStream(out);
			ComcCharts.chartToneBits1.writeToStream(out);
			ComcCharts.chartToneBits2.writeToStream(out);

			out.close();
			AdslEnvironment.saving = false;
			// The history row is inserted only after every write and the close succeed, so a
			// failed save logs an error and records nothing.
			saveFileRecord(filename, desc);
		} catch (FileNotFoundException e)
		{
			Log.e("write error", e.getMessage(), e);
		} catch (IOException e)
		{
			Log.e("write error", e.getMessage(), e);
		} finally
		{
			AdslEnvironment.saving = false;
		}
	}

	private static boolean isHeaderCorrect(byte []buf)
	{
		// Besides the length check, the bytes are compared one by one.
		if (buf.length != COMC_HEADER.length)
			return false;
		for (int i = 0; i < COMC_HEADER.length; i++)
		{
			if (buf[i] != COMC_HEADER[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 从文件中读取
	 * 
	 * @param filename
	 *            文件名
	 */
	public static void loadFromFile(String filename)
	{
		File file = new File(filename);
		try
		{
			FileInputStream in = new FileInputStream(file);
			byte []header = new byte [COMC_HEADER.length];
			byte []suppBit = new byte [1];
			in.read(header);
			// With a wrong header nothing is loaded, and the current curves and line data stay
			// unchanged.
			if (isHeaderCorrect(header))
			{
				in.read(suppBit);
				// When the flag byte is anything but '1', the file holds only the eight line
				// curves, and the three tone bit charts keep their present contents.
				boolean hasTones = suppBit[0] == '1';

				AdslEnvironment.pLineListener.getLineData().loadFromStream(in);
				AdslEnvironment.pLineListener.getAvgData().loadFromStream(in);

				ComcCharts.chartDSLAttn.loadFromStream(in);
				ComcCharts.chartDSLSnr.loadFromStream(in);
				ComcCharts.chartDSLRmtAttn.loadFromStream(in);
				ComcCharts.chartDSLRmtSnr.loadFromStream(in);
				ComcCharts.chartDSLUpSpeed.loadFromStream(in);
				ComcCharts.chartDSLDownSpeed.loadFromStream(in);
				ComcCharts.chartDSLMaxUpSpeed.loadFromStream(in);
				ComcCharts.chartDSLMaxDownSpeed.loadFromStream(in);
				if (hasTones)
				{
					ComcCharts.chartToneBits0.loadFromStream(in);
					ComcCharts.chartToneBits1.loadFromStream(in);
					ComcCharts.chartToneBits2.loadFromStream(in);
				}
				in.close();
			}
		} catch (FileNotFoundException e)
		{
			Log.e("load error", e.getMessage(), e);
		} catch (IOException e)
		{
			Log.e("load error", e.getMessage(), e);
		}
	}

}
