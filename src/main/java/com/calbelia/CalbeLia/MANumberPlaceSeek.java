/*
 * Looks up the place and card type for a mobile number or a fixed-line zone code in a binary table
 * from the app's assets, picking the file by the phone's MCC. getNumberPlaceSeek lazily builds a
 * single instance, which lives until closeNumberPlaceSeek closes its stream. The constructor marks
 * the stream at its start and reads the header counts. Each lookup then resets to that mark and
 * skips to a computed offset, reading big-endian fields. All lookups share one stream position, so
 * calls must not overlap.
 */
package com.calbelia.CalbeLia;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MANumberPlaceSeek extends ContextWrapper {

	private static MANumberPlaceSeek mSeek = null;

	private int districtCount = 0;
	private int placeCount = 0;
	private int size = 0;
	private InputStream stream = null;
	private int totalCount = 0;
	private int typeCount = 0;
	
	private int sizetotal = 0;
	private int mobiletotal = 0;
	private int fixtotal = 0;
	private int areatotal = 0;

	private MANumberPlaceSeek(Context context) {
		super(context);
		try {
			
			// MCC "510" selects the Indonesian table, which also changes the card-type layout read
			// by findCardTypeByTID.
			if (MAGlobolSettings.getPhone1Mcc().equals("510")) {
				this.stream = MASafeGuard.getInstance().getAssets().open("IndonesiaPhonePlace.bin");
			} else {
				this.stream = MASafeGuard.getInstance().getAssets().open("phoneplace.bin");
			}
			
			this.size = this.stream.available();
			if (this.stream.markSupported()) {
				// The mark limit covers the whole file, so reset can return to the start after any
				// amount of reading.
				this.stream.mark(this.size);
			}
			// header: two big-endian ints followed by two big-endian shorts
			this.sizetotal = getIntData();
			this.mobiletotal = getIntData();
			this.fixtotal = getShortData();
			this.areatotal = getShortData();
			// Returns to the start so that every offset computed later counts from the first byte
			// of the file.
			this.stream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int getIntData() {
		int value = 0;
		try {
			int b1 = this.stream.read();
			int b2 = this.stream.read();
			int b3 = this.stream.read();
			int b4 = this.stream.read();
			// Most significant byte first: bytes 0x00 0x01 0x86 0xA0 give 100000.
			value = b1 << 24 | b2 << 16 | b3 << 8 | b4;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	private int getShortData() {
		int value = 0;
		try {
			int high = this.stream.read();
			// High byte first: bytes 0x01 0x2C give 300.
			value = this.stream.read() | high << 8;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	private void closeSeek() {
		if (this.stream != null) {
			try {
				this.stream.close();
				this.stream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static MANumberPlaceSeek getNumberPlaceSeek(Context context) {
		if (mSeek == null)
			mSeek = new MANumberPlaceSeek(context);
		return mSeek;
	}

	public static void closeNumberPlaceSeek() {
		if (mSeek != null) {
			mSeek.closeSeek();
			mSeek = null;
		}
	}

	private void seekAb(int offset) {
		try {
			this.stream.reset();
			// The 12-byte header comes first, which is why every record offset below adds 12.
			this.stream.skip(offset);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// place names are 16 two-byte characters, stored after the mobile (10-byte) and fixed (4-byte) records
	public String findPlaceByPID(int pid) {
		String result = "";
		// A pid of 65535 returns an empty string without reading.
		if (pid != 65535) {
			// Example: with mobiletotal 1000, fixtotal 300 and pid 5, the offset is 10000 + 12 +
			// 1200 + 160 = 11372.
			seekAb(this.mobiletotal * 10 + 12 + this.fixtotal * 4 + pid * 32);
			for (int k = 0; k < 16; k++) {
				int ch = getShortData();
				// Zero characters are dropped, so padding in the fixed 32-byte entry does not
				// appear.
				if (ch != 0) {
					result = result + (char) ch;
				}
			}
		}
		return result;
	}

	public String findCardTypeByTID(int tid) {
		String result = "";
		if (MAGlobolSettings.getPhone1Mcc().equals("510")) {
			// The Indonesian table has 64-byte entries of 32 characters and keeps nonzero
			// characters below 255. The other table has 4-byte entries of two characters and keeps
			// only those above 255.
			seekAb(this.mobiletotal * 10 + 12 + this.fixtotal * 4 + this.areatotal * 32 + tid * 64);
			for (int k = 0; k < 32; k++) {
				int ch = getShortData();
				if (ch < 255 && ch != 0) {
					result = result + (char) ch;
				}
			}
		} else {
			seekAb(this.mobiletotal * 10 + 12 + this.fixtotal * 4 + this.areatotal * 32 + tid * 4);
			for (int k = 0; k < 2; k++) {
				int ch = getShortData();
				if (ch > 255) {
					result = result + (char) ch;
				}
			}
		}
		return result;
	}

	// binary search over the mobile number ranges
	public String fetchInfoFromPNo(String pNo) {
		String str = "";
		// parseInt throws on non-digit text or values beyond int range, so callers must pass plain
		// digits.
		int number = Integer.parseInt(pNo);
		int low = 0;
		// Mobile records are 10 bytes each: a start int, a range short, a pid short and a tid
		// short. A number matches when it lies between start and start + range inclusive.
		int high = this.mobiletotal;
		while (low <= high) {
			int mid = (low + high) >> 1;
			seekAb(mid * 10 + 12);
			int start = getIntData();
			int range = getShortData();
			if (start + range < number) {
				low = mid + 1;
			} else if (start > number) {
				high = mid - 1;
			} else {
				int pid = getShortData();
				int tid = getShortData();
				// The result is empty when no record matches.
				str = (findPlaceByPID(pid) + findCardTypeByTID(tid)).trim();
				break;
			}
		}
		return str;
	}

	// binary search over the fixed-line zone codes
	public String fetchInfoFromZoneNo(String pNo) {
		String result = "";
		int low = 0;
		int high = this.fixtotal;
		int zone = Integer.parseInt(pNo);
		while (low <= high) {
			int mid = (low + high) >> 1;
			// Fixed records are 4 bytes each, a zone code and a pid, stored right after the mobile
			// block.
			seekAb(this.mobiletotal * 10 + 12 + mid * 4);
			int code = getShortData();
			if (zone > code) {
				low = mid + 1;
				continue;
			} else if (zone >= code) {
				int pid = getShortData();
				result = findPlaceByPID(pid);
				break;
			}
			high = mid - 1;
		}
		return result;
	}

	public List<String> findIndonesiaAreas() {
		List<String> list = new ArrayList<String>();
		// Returns every place entry from index 0 to areatotal - 1 in file order, trimmed.
		for (int i=0; i<this.areatotal; i++) {
			String area = this.findPlaceByPID(i).trim();
			list.add(area);
		}
		return list;
	}
}
