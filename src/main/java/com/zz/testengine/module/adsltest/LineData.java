/*
 * Holds one sample of line measurements as plain mutable fields: six double readings, paired
 * up/down int counters and speeds, a channel type, a standard string and a quality score. init()
 * resets every field so the instance can be reused, and AssignTo copies every field into another
 * instance. writeToStream and loadFromStream move the whole record through a binary stream in one
 * fixed field order. The two stream methods must list the fields in the same order and with the
 * same types, because the format carries no field names or version marker.
 */
package com.zz.testengine.module.adsltest;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LineData
{
	/**
	 * Channel type; on the wire stFAST is written as 1 and stINTV as 2.
	 */
	static public enum SpeedType{ stFAST,stINTV};
		
	private double LocalAttn  	;
	private double RemoteAttn  	;
	private double LocalMarg  	;
	private double RemoteMarg    ;
	private double LocalPwr  		;
	private double RemotePwr  	;
	private int UpSpeed  		;
	private int DownSpeed  		;
	private int MaxUpSpeed		;
	private int MaxDownSpeed		;
	private int FEC  			;
	private int CRC  			;
	private int FEC_U  			;
	private int CRC_U  			;
	private int HEC  			;
	private int HEC_U  			;
	/**
	 * Defaults to stFAST here and in init(); loading also falls back to it for any code except 2.
	 */
	private SpeedType spType = SpeedType.stFAST; //通道传输类型
	/**
	 * Stays null on a new instance until init() or setStandard sets it; writeToStream calls
	 * getBytes on it, so one of them must run first.
	 */
	private String standard;
	/**
	 * LineDataReciever overwrites this with its 0 to 4 rating from the second sample on.
	 */
	private int lineQuality;//线路质量
	
	private int UPRSCorr;
	public int getUPRSCorr()
	{
		return UPRSCorr;
	}

	public void setUPRSCorr(int value)
	{
		UPRSCorr = value;
	}

	private int DOWNRSCorr;
	public int getDOWNRSCorr()
	{
		return DOWNRSCorr;
	}

	public void setDOWNRSCorr(int value)
	{
		DOWNRSCorr = value;
	}

	private int UPRSUnCorr;
	public int getUPRSUnCorr()
	{
		return UPRSUnCorr;
	}

	public void setUPRSUnCorr(int value)
	{
		UPRSUnCorr = value;
	}

	private int DOWNRSUnCorr;
	public int getDOWNRSUnCorr()
	{
		return DOWNRSUnCorr;
	}

	public void setDOWNRSUnCorr(int value)
	{
		DOWNRSUnCorr = value;
	}
	
	private int upSFErr;
	public int getUpSFErr()
	{
		return upSFErr;
	}

	public void setUpSFErr(int upSFErr)
	{
		this.upSFErr = upSFErr;
	}
	
	
	private int downSFErr;
	public int getDownSFErr()
	{
		return downSFErr;
	}

	public void setDownSFErr(int downSFErr)
	{
		this.downSFErr = downSFErr;
	}
	

	private int upHEC;
	public int getUpHEC()
	{
		return upHEC;
	}

	public void setUpHEC(int upHEC)
	{
		this.upHEC = upHEC;
	}


	private int downHEC;
	public int getDownHEC()
	{
		return downHEC;
	}

	public void setDownHEC(int downHEC)
	{
		this.downHEC = downHEC;
	}

	
	private int upOCD;

	public int getUpOCD()
	{
		return upOCD;
	}

	public void setUpOCD(int upOCD)
	{
		this.upOCD = upOCD;
	}


	private int downOCD;

	public int getDownOCD()
	{
		return downOCD;
	}

	public void setDownOCD(int downOCD)
	{
		this.downOCD = downOCD;
	}
	
		
	private int upLCD;

	public int getUpLCD()
	{
		return upLCD;
	}

	public void setUpLCD(int upLCD)
	{
		this.upLCD = upLCD;
	}


	private int downLCD;

	public int getDownLCD()
	{
		return downLCD;
	}

	public void setDownLCD(int downLCD)
	{
		this.downLCD = downLCD;
	}

	private int upEs;
	
		
	
	public LineData() {
		super();
	}

	/**
	 * Returns all 37 fields to their starting state: numbers to 0, spType to stFAST and standard
	 * to an empty string.
	 */
	public void init()
	{
		lineQuality=0;
		this.LocalAttn = 0;
		this.RemoteAttn = 0;
		this.LocalMarg = 0;
		this.RemoteMarg = 0;
		this.LocalPwr = 0;
		this.RemotePwr = 0;
		this.UpSpeed = 0;
		this.DownSpeed = 0;
		this.MaxUpSpeed = 0;
		this.MaxDownSpeed = 0;
		this.FEC = 0;
		this.CRC = 0;
		this.FEC_U = 0;
		this.CRC_U = 0;
		this.HEC = 0;
		this.HEC_U = 0;
		this.standard="";
		this.spType = SpeedType.stFAST;
		this.UPRSCorr=0;
		this.DOWNRSCorr=0;
		this.UPRSUnCorr=0;
		this.DOWNRSUnCorr=0;
		this.upSFErr=0;
		this.downSFErr=0;
		this.upHEC=0;
		this.downHEC=0;
		this.upOCD=0;
		this.downOCD=0;
		this.upLCD=0;
		this.downLCD=0;
		this.upEs=0;
		this.downEs=0;
		this.upSES=0;
		this.downSES=0;
		this.upBitErrors=0;
		this.downBitErrors=0;
	}
	
	public double getLocalAttn(){
		return LocalAttn;
	}
	
	public void setLocalAttn(double value){
		this.LocalAttn = value;
	}
	
	public double getRemoteAttn(){
		return RemoteAttn;
	}
	
	public void setRemoteAttn(double value){
		this.RemoteAttn = value;
	}
	
	public double getLocalMarg(){
		return LocalMarg;
	}
	
	public void setLocalMarg(double value){
		this.LocalMarg = value;
	}
	
	public double getRemoteMarg(){
		return RemoteMarg;
	}
	
	public void setRemoteMarg(double value){
		this.RemoteMarg = value;
	}

	public double getLocalPwr(){
		return LocalPwr;
	}
	
	public void setLocalPwr(double value){
		this.LocalPwr = value;
	}
	
	public double getRemotePwr(){
		return RemotePwr;
	}
	
	public void setRemotePwr(double value){
		this.RemotePwr = value;
	}
	
	public int getUpSpeed(){
		return UpSpeed;
	}
	
	public void setUpSpeed(int value){
		this.UpSpeed = value;
	}
	
	public int getDownSpeed(){
		return DownSpeed;
	}
	
	public void setDownSpeed(int value){
		this.DownSpeed = value;
	}
	
	public int getMaxUpSpeed(){
		return MaxUpSpeed;
	}
	
	public void setMaxUpSpeed(int value){
		this.MaxUpSpeed = value;
	}
	
	public int getMaxDownSpeed(){
		return MaxDownSpeed;
	}
	
	public void setMaxDownSpeed(int value){
		this.MaxDownSpeed = value;
	}
	
	public int getFEC(){
		return FEC;
	}
	
	public void setFEC(int value){
		this.FEC = value;
	}
	
	public int getCRC(){
		return CRC;
	}
	
	public void setCRC(int value){
		this.CRC = value;
	}

	public int getFEC_U(){
		return FEC_U;
	}
	
	public void setFEC_U(int value){
		this.FEC_U = value;
	}
	
	public int getCRC_U(){
		return CRC_U;
	}
	
	public void setCRC_U(int value){
		this.CRC_U = value;
	}

	public int getHEC(){
		return HEC;
	}
	
	public void setHEC(int value){
		this.HEC = value;
	}
	
	public int getHEC_U(){
		return HEC_U;
	}
	
	public void setHEC_U(int value){
		this.HEC_U = value;
	}

	public SpeedType getSpType(){
		return spType;
	}
	
	public void setSpType(SpeedType type){
		spType = type;
	}
	
	public String getStandard() {
		return standard;
	}

	/**
	 * Any value longer than 10 characters is replaced by "ADSL2+", so a 12-character string is
	 * stored as "ADSL2+", while "ADSL2+" itself (6 characters) is kept. A null argument throws
	 * NullPointerException at length(). loadFromStream goes through this setter, so the rule also
	 * applies to loaded data.
	 */
	public void setStandard(String standard) {
		this.standard = standard;
		if (standard.length() > 10) {
			this.standard = "ADSL2+";
		}
	}

	public int getLineQuality() {
		return lineQuality;
	}

	public void setLineQuality(int lineQuality) {
		this.lineQuality = lineQuality;
	}

	/**
	 * Copies every field of this instance into dst by direct assignment, bypassing the setters,
	 * and leaves this unchanged. The standard String reference is shared; Strings are immutable.
	 * LineDataReciever calls this while holding the lock on its snapshot.
	 */
	public void AssignTo(LineData dst)
	{
		dst.lineQuality = lineQuality;
		dst.LocalAttn = LocalAttn;
		dst.RemoteAttn = RemoteAttn;
		dst.LocalMarg = LocalMarg;
		dst.RemoteMarg = RemoteMarg;
		dst.LocalPwr = LocalPwr;
		dst.RemotePwr = RemotePwr;
		dst.UpSpeed = UpSpeed;
		dst.DownSpeed = DownSpeed;
		dst.MaxUpSpeed = MaxUpSpeed;
		dst.MaxDownSpeed = MaxDownSpeed;
		dst.FEC = FEC;
		dst.CRC = CRC;
		dst.CRC_U = CRC_U;
		dst.FEC_U = FEC_U;
		dst.HEC = HEC;
		dst.HEC_U = HEC_U;
		dst.spType = spType;
		dst.standard=standard;
		dst.upHEC = upHEC;
		dst.downHEC = downHEC;
		dst.upSFErr = upSFErr;
		dst.downSFErr = downSFErr;
		dst.upLCD = upLCD;
		dst.downLCD = downLCD;
		dst.upOCD = upOCD;
		dst.downOCD = downOCD;
		dst.UPRSCorr = UPRSCorr;
	    dst.DOWNRSCorr = DOWNRSCorr;
	    dst.UPRSUnCorr = UPRSUnCorr;
	    dst.DOWNRSUnCorr = DOWNRSUnCorr;
	    dst.upEs=upEs;
	    dst.downEs=downEs;
	    dst.upSES=upSES;
	    dst.downSES=downSES;
	    dst.upBitErrors=upBitErrors;
	    dst.downBitErrors=downBitErrors;
	}
	
	/**
	 * Writes the record big-endian through DataOutputStream: one int, six doubles, 28 ints, the
	 * channel code int, the byte-length int, then the standard bytes. That is 31 ints and 6
	 * doubles, 124 + 48 = 172 fixed bytes, so with standard "ADSL2+" in an ASCII-compatible
	 * charset the record is 178 bytes. The wrapper is flushed but not closed, so os stays open for
	 * further records.
	 */
	public void writeToStream(OutputStream os) throws IOException
	{
		DataOutputStream dataOutputStream = new DataOutputStream(os);
		dataOutputStream.writeInt(lineQuality);
		dataOutputStream.writeDouble(LocalAttn);
		dataOutputStream.writeDouble(RemoteAttn);
		dataOutputStream.writeDouble(LocalMarg);
		dataOutputStream.writeDouble(RemoteMarg);
		dataOutputStream.writeDouble(LocalPwr);
		dataOutputStream.writeDouble(RemotePwr);
		dataOutputStream.writeInt(UpSpeed);
		dataOutputStream.writeInt(DownSpeed);
		dataOutputStream.writeInt(MaxUpSpeed);
		dataOutputStream.writeInt(MaxDownSpeed);
		dataOutputStream.writeInt(FEC);
		dataOutputStream.writeInt(FEC_U);
		dataOutputStream.writeInt(CRC);
		dataOutputStream.writeInt(CRC_U);
		dataOutputStream.writeInt(HEC);
		dataOutputStream.writeInt(HEC_U);
		dataOutputStream.writeInt(UPRSCorr);
	    dataOutputStream.writeInt(DOWNRSCorr);
	    dataOutputStream.writeInt(UPRSUnCorr);
	    dataOutputStream.writeInt(DOWNRSUnCorr);
	    dataOutputStream.writeInt(upSFErr);
	    dataOutputStream.writeInt(downSFErr);
	    dataOutputStream.writeInt(upHEC);
	    dataOutputStream.writeInt(downHEC);
	    dataOutputStream.writeInt(upOCD);
	    dataOutputStream.writeInt(downOCD);
	    dataOutputStream.writeInt(upLCD);
	    dataOutputStream.writeInt(downLCD);
	    dataOutputStream.writeInt(upEs);
	    dataOutputStream.writeInt(downEs);
	    dataOutputStream.writeInt(upSES);
	    dataOutputStream.writeInt(downSES);
	    dataOutputStream.writeInt(upBitErrors);
	    dataOutputStream.writeInt(downBitErrors);
	    
	    dataOutputStream.writeInt(spType==SpeedType.stFAST ? 1:2);
	    // Uses the platform default charset, and the prefix counts bytes, not characters;
	    // loadFromStream decodes with the default charset as well.
	    byte[] bytes = standard.getBytes();
	    dataOutputStream.writeInt(bytes.length);
	    dataOutputStream.write(bytes);
		dataOutputStream.flush();
	}
	
	/**
	 * Reads the fields in exactly the order writeToStream wrote them, passing each through its
	 * setter. It consumes only the bytes of one record, so several records can follow each other
	 * on one stream. If the stream ends early, DataInputStream raises EOFException; fields already
	 * read keep their new values and the rest keep their old ones.
	 */
	public void loadFromStream(InputStream is) throws IOException
	{
		DataInputStream dataInputStream = new DataInputStream(is);
		setLineQuality(dataInputStream.readInt());
		setLocalAttn(dataInputStream.readDouble());
		setRemoteAttn(dataInputStream.readDouble());
		setLocalMarg(dataInputStream.readDouble());
		setRemoteMarg(dataInputStream.readDouble());
		setLocalPwr(dataInputStream.readDouble());
		setRemotePwr(dataInputStream.readDouble());
		setUpSpeed(dataInputStream.readInt());
		setDownSpeed(dataInputStream.readInt());
		setMaxUpSpeed(dataInputStream.readInt());
		setMaxDownSpeed(dataInputStream.readInt());
		setFEC(dataInputStream.readInt());
		setFEC_U(dataInputStream.readInt());
		setCRC(dataInputStream.readInt());
		setCRC_U(dataInputStream.readInt());
		setHEC(dataInputStream.readInt());
		setHEC_U(dataInputStream.readInt());
		setUPRSCorr(dataInputStream.readInt());
		setDOWNRSCorr(dataInputStream.readInt());
		setUPRSUnCorr(dataInputStream.readInt());
		setDOWNRSUnCorr(dataInputStream.readInt());
		setUpSFErr(dataInputStream.readInt());
		setDownSFErr(dataInputStream.readInt());
		setUpHEC(dataInputStream.readInt());
		setDownHEC(dataInputStream.readInt());
		setUpOCD(dataInputStream.readInt());
		setDownOCD(dataInputStream.readInt());
		setUpLCD(dataInputStream.readInt());
		setDownLCD(dataInputStream.readInt());
		setUpEs(dataInputStream.readInt());
		setDownEs(dataInputStream.readInt());
		setUpSES(dataInputStream.readInt());
		setDownSES(dataInputStream.readInt());
		setUpBitErrors(dataInputStream.readInt());
		setDownBitErrors(dataInputStream.readInt());
		
		// Only code 2 selects stINTV; 1 or any other code gives stFAST.
		setSpType(dataInputStream.readInt()==2 ? SpeedType.stINTV:SpeedType.stFAST);
		
		int len = dataInputStream.readInt();
		byte[] bytes = readBytes(dataInputStream, len);
		// Decodes with the platform default charset. setStandard then shortens anything over 10
		// characters to "ADSL2+", and a zero length yields an empty standard.
		setStandard(new String(bytes));
	}

	/**
	 * Reads exactly len bytes or fails: a negative len raises IOException, and reaching end of
	 * stream before len bytes raises EOFException. The buffer is capped at 8192 bytes, so a large
	 * length read from the stream is not allocated up front. For len 20000 the loop makes at least
	 * three reads, of up to 8192, 8192 and 3616 bytes, because read may return fewer bytes than
	 * asked.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException
	{
		if (len < 0) throw new IOException("Invalid string length: " + len);
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0)
		{
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public int getUpEs() {
		return upEs;
	}

	public void setUpEs(int upEs) {
		this.upEs = upEs;
	}

	public int getDownEs() {
		return downEs;
	}

	public void setDownEs(int downEs) {
		this.downEs = downEs;
	}
	
	

	private int downEs;
	
	private int upSES;
	
	public int getUpSES() {
		return upSES;
	}

	public void setUpSES(int upSES) {
		this.upSES = upSES;
	}

	private int downSES;

	public int getDownSES() {
		return downSES;
	}

	public void setDownSES(int downSES) {
		this.downSES = downSES;
	}
	
	private int upBitErrors;

	public int getUpBitErrors() {
		return upBitErrors;
	}

	public void setUpBitErrors(int upBitErrors) {
		this.upBitErrors = upBitErrors;
	}

	private int downBitErrors;

	public int getDownBitErrors() {
		return downBitErrors;
	}

	public void setDownBitErrors(int downBitErrors) {
		this.downBitErrors = downBitErrors;
	}
	
}
