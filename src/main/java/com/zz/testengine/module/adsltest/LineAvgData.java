/*
 * Aggregates one test's line readings. Callers fetch a record through its getter and add samples
 * to it in place. The three error counters are plain values that their setters overwrite.
 * writeToStream and loadFromStream walk the ten records and then the three counters in the same
 * order, so a record saved by one is read back by the other. The four speed records take 12 bytes
 * each, and the counters take a further 12.
 */
package com.zz.testengine.module.adsltest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Minimum, maximum and average of each line reading over a test, plus the latest error counts.
 * writeToStream and loadFromStream use one fixed field order.
 */
public class LineAvgData
{
	/**
	 * Local and remote pairs of float readings; each getter returns this same object, not a copy.
	 */
	private FloatAvgRecord localAttn = new FloatAvgRecord();
	private FloatAvgRecord remoteAttn = new FloatAvgRecord();
	private FloatAvgRecord localMarg = new FloatAvgRecord();
	private FloatAvgRecord remoteMarg = new FloatAvgRecord();
	private FloatAvgRecord localPwr = new FloatAvgRecord();
	private FloatAvgRecord remotePwr = new FloatAvgRecord();

	private IntAvgRecord upSpeed = new IntAvgRecord();
	private IntAvgRecord downSpeed = new IntAvgRecord();
	private IntAvgRecord maxUpSpeed = new IntAvgRecord();
	private IntAvgRecord maxDownSpeed = new IntAvgRecord();

	/**
	 * Latest values only: each setter replaces the value and nothing is summed.
	 */
	private int FEC;
	private int CRC;
	private int HEC;

	public FloatAvgRecord getLocalAttn() {
		return localAttn;
	}

	public FloatAvgRecord getRemoteAttn() {
		return remoteAttn;
	}

	public FloatAvgRecord getLocalMarg() {
		return localMarg;
	}

	public FloatAvgRecord getRemoteMarg() {
		return remoteMarg;
	}

	public FloatAvgRecord getLocalPwr() {
		return localPwr;
	}

	public FloatAvgRecord getRemotePwr() {
		return remotePwr;
	}

	public IntAvgRecord getUpSpeed() {
		return upSpeed;
	}

	public IntAvgRecord getDownSpeed() {
		return downSpeed;
	}

	public IntAvgRecord getMaxUpSpeed() {
		return maxUpSpeed;
	}

	public IntAvgRecord getMaxDownSpeed() {
		return maxDownSpeed;
	}

	public void setFEC(int fec) {
		FEC = fec;
	}

	public void setCRC(int crc) {
		CRC = crc;
	}

	public int getCRC() {
		return CRC;
	}

	public void setHEC(int hec) {
		HEC = hec;
	}

	public void writeToStream(OutputStream os) throws IOException
	{
		// The wrapper is flushed, not closed, so os stays open for the caller.
		DataOutputStream out = new DataOutputStream(os);
		// Reordering any of these calls breaks reading records already saved, since loadFromStream
		// reads in this order.
		localAttn.writeToStream(out);
		remoteAttn.writeToStream(out);
		localMarg.writeToStream(out);
		remoteMarg.writeToStream(out);
		localPwr.writeToStream(out);
		remotePwr.writeToStream(out);
		upSpeed.writeToStream(out);
		downSpeed.writeToStream(out);
		maxUpSpeed.writeToStream(out);
		maxDownSpeed.writeToStream(out);
		// The counters end the record, written as three 4-byte ints.
		out.writeInt(FEC);
		out.writeInt(CRC);
		out.writeInt(HEC);
		out.flush();
	}

	public void loadFromStream(InputStream is) throws IOException
	{
		// Not buffered, so nothing past this record is read from is.
		DataInputStream in = new DataInputStream(is);
		localAttn.loadFromStream(in);
		remoteAttn.loadFromStream(in);
		localMarg.loadFromStream(in);
		remoteMarg.loadFromStream(in);
		localPwr.loadFromStream(in);
		remotePwr.loadFromStream(in);
		upSpeed.loadFromStream(in);
		downSpeed.loadFromStream(in);
		maxUpSpeed.loadFromStream(in);
		maxDownSpeed.loadFromStream(in);
		FEC = in.readInt();
		CRC = in.readInt();
		HEC = in.readInt();
	}
}
