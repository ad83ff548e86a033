/*
 * Converts a raw 16-bit mono PCM recording into a WAV file and moves it into a directory named
 * after the current date. It builds the 44-byte RIFF/WAVE header from the file's length and the
 * given sample rate. That header overwrites the first 44 bytes of the raw file in place, so the
 * caller must have reserved those bytes. The file is then renamed to a time-and-frequency name
 * inside that directory. The header is assembled by chained writers, each filling the shared array
 * from an index and returning the next index. Multi-byte fields are made little-endian through
 * transEndian4.
 */
package com.dorlevel.arl2300.snd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class PCSound {
	public static void main(String[] args) {
		if( args.length<2 ) {
			System.err.println("Specify argument <infile> <rate>");
			System.exit(0);
		}
		// The frequency text is empty here, so the output name carries no frequency before "MHz".
		PCSound.PCSoundInit(args[0], Integer.parseInt(args[1]), "");
	}
	public static void PCSoundInit(String rawf, int rate, String freq) {
		String wavf;
		Calendar cal = Calendar.getInstance();
		// Subtracting 2000 keeps the year to two digits, and Calendar.MONTH is zero-based, hence
		// the +1 on the next line.
		int yy=cal.get(Calendar.YEAR)-2000;
		int mm=cal.get(Calendar.MONTH)+1;
		int dd=cal.get(Calendar.DATE);
		String curDate = String.format("%02d%02d%02d", yy,mm,dd);
		int hh=cal.get(Calendar.HOUR_OF_DAY);
		int min=cal.get(Calendar.MINUTE);
		int ss=cal.get(Calendar.SECOND);
		wavf = curDate+"/"+String.format("%02d%02d%02d_%sMHz", hh,min,ss,freq)+".wav";
		File datDir = new File(curDate);
		// Creates the dated directory so that the rename at the end has a parent to move into.
		if(!datDir.exists()) datDir.mkdir();
		File rawFile = new File(rawf);
		byte wavHead[] = new byte[44];
		PCSound.makeWavHeader(rawFile,rate,wavHead);
		try {
			// Mode "rwd" writes content synchronously. Seeking to 0 means the header replaces the
			// reserved leading bytes rather than being inserted.
			RandomAccessFile raf = new RandomAccessFile(rawFile,"rwd");
			raf.seek(0);
			raf.write(wavHead);
			raf.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		File wavFile = new File(wavf);
		rawFile.renameTo(wavFile);
	}

	private static void makeWavHeader(File rawFile,int rate, byte[] header) {
		int len;
		byte[] riffSize = new byte[4];
		byte[] dataSize = new byte[4];

		// Sizes come from the whole file. For a 16044-byte file the RIFF size is 16036 and the
		// data size is 16000.
		long rawSize = rawFile.length();
		len = 0;
		PCSound.transEndian4(((int)rawSize-8), riffSize);
		PCSound.transEndian4(((int)rawSize-44), dataSize);

		// The order RIFF (8), WAVE (4), fmt chunk (24) and data chunk (8) fills exactly 44 bytes.
		len = PCSound.writeRiffHeader(header, riffSize, len);
		len = PCSound.writeWAVEstr(header, len);
		len = PCSound.writeFmtChunk(header, rate, len);
		len = PCSound.writeDataChunk(header, dataSize, len);
	}
	private static int writeRiffHeader(byte[] header, byte[] size, int idx) {
		int iidx=idx;
		byte[] tag = {'R','I','F','F'};
		for(int i=0;i<tag.length;i++) header[iidx+i]=tag[i];
		iidx += tag.length;
		for(int i=0;i<size.length;i++) header[iidx+i]=size[i];
		iidx += size.length;
		return iidx;
	}
	private static int writeWAVEstr(byte[] header, int idx) {
		int iidx=idx;
		byte[] tag = {'W','A','V','E'};
		for(int i=0;i<tag.length;i++) header[iidx+i]=tag[i];
		iidx += tag.length;
		return iidx;
	}
	/**
	 * Writes PCM format 1, one channel, 16 bits per sample and a block align of 2. The byte rate
	 * is therefore rate*2, so 8000 Hz gives 16000 bytes per second.
	 */
	private static int writeFmtChunk(byte[] header, int rate, int idx) {
		int iidx=idx;
		byte[] tag = {'f','m','t',' '};
		for(int i=0;i<tag.length;i++) header[iidx+i]=tag[i];
		iidx += tag.length;
		byte[] chksize = {16,0,0,0};
		for(int i=0;i<chksize.length;i++) header[iidx+i]=chksize[i];
		iidx += chksize.length;
		byte[] fmtId = {1,0};
		for(int i=0;i<fmtId.length;i++) header[iidx+i]=fmtId[i];
		iidx += fmtId.length;
		byte[] channel = {1,0};
		for(int i=0;i<channel.length;i++) header[iidx+i]=channel[i];
		iidx += channel.length;
		byte[] srate = new byte[4];
		PCSound.transEndian4(rate, srate);
		for(int i=0;i<srate.length;i++) header[iidx+i]=srate[i];
		iidx += srate.length;
		byte[] brate = new byte[4];
		PCSound.transEndian4(rate*2, brate);
		for(int i=0;i<brate.length;i++) header[iidx+i]=brate[i];
		iidx += brate.length;
		byte[] bsize = {2,0};
		for(int i=0;i<bsize.length;i++) header[iidx+i]=bsize[i];
		iidx += bsize.length;
		byte[] bitnum = {16,0};
		for(int i=0;i<bitnum.length;i++) header[iidx+i]=bitnum[i];
		iidx += bitnum.length;
		return iidx;
	}
	private static int writeDataChunk(byte[] header, byte[] size, int idx) {
		int iidx=idx;
		byte[] tag = {'d','a','t','a'};
		for(int i=0;i<tag.length;i++) header[iidx+i]=tag[i];
		iidx += tag.length;
		for(int i=0;i<size.length;i++) header[iidx+i]=size[i];
		iidx += size.length;
		return iidx;
	}

	/**
	 * ByteBuffer is big-endian by default, so reversing its bytes yields little-endian order. For
	 * example, 16000 (0x00003E80) becomes 80 3E 00 00.
	 */
	private static void transEndian4(int val, byte[] vbyte) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		byte[] tmp=new byte[4];
		buf.putInt(0, val);
		buf.rewind();
		buf.get(tmp);
		for(int i=0;i<tmp.length;i++) vbyte[i] = tmp[tmp.length-i-1];
	}
}
