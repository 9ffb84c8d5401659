/*
 * Static helpers that copy an InputStream into another stream, a file or a byte array, optionally
 * bounded by an expected size and a byte limit. All paths end in the dumpStreamToStream overloads:
 * a negative size means read until end of stream, a positive size means read exactly that many
 * bytes and fail on early end, and zero copies nothing. An optional SizeUpdater is told the count
 * of each chunk written, so it can add up progress. Only copyFile closes an input stream; the file
 * variants close just the output they open.
 */
package com.belsanex.ganga.usercenter.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHelper {

	public static final int DEFAULT_BUFFER_SIZE = 4 * 1024;

	/**
	 * Receives per-chunk byte counts, not running totals.
	 */
	public static interface SizeUpdater {
		void updateSize(long size);
	}
	
	public static void dumpStreamToStream(InputStream ins, long size,
			OutputStream outs, int bufferSize, SizeUpdater updater) throws IOException {
		
		if (size == 0) {
			return;
		}
		
		if (bufferSize <= 0) {
			bufferSize = DEFAULT_BUFFER_SIZE;
		}
		
		// The buffer never exceeds the known size; for example size 100 with bufferSize 4096
		// allocates only 100 bytes.
		if (size > 0 && size < bufferSize) {
			bufferSize = (int) size;
		}
		
		final byte[] buffer = new byte[bufferSize];
		
		// Unknown length: end of stream is the normal exit, and zero-length reads simply loop
		// again.
		if (size < 0) {
			int realSize;
			while(true) {
				realSize = ins.read(buffer, 0, bufferSize);
				if (realSize < 0) {
					return;
				}
				
				if (realSize > 0) {
					outs.write(buffer, 0, realSize);
					if (updater != null) {
						updater.updateSize(realSize);
					}
				}
			}
		} else {
			int realSize;
			while(size > 0) {
				// Math.min keeps reads within the remaining count; size 5000 with a 4096 buffer
				// reads up to 4096, then up to 904.
				realSize = ins.read(buffer, 0, (int) Math.min(size, bufferSize));
				if (realSize < 0) {
					throw new IOException("unexpected end of stream");
				}
				
				if (realSize > 0) {
					outs.write(buffer, 0, realSize);
					if (updater != null) {
						updater.updateSize(realSize);
					}
					size -= realSize;
				}
			}
		}
	}
	

	public static void dumpStreamToStream(InputStream ins,
			OutputStream outs, int bufferSize,SizeUpdater updater) throws IOException {
		dumpStreamToStream(ins, -1, outs, bufferSize, updater);
	}
	
	public static void dumpStreamToStream(InputStream ins, long size,
			OutputStream outs, int bufferSize, long sizeLimit, SizeUpdater updater) 
					throws IOException, ExceedLimitException {
		
		if (size == 0) {
			return;
		}
		
		// A zero limit rejects any non-empty copy before reading, while a negative limit means no
		// limit at all.
		if (sizeLimit == 0) {
			throw new ExceedLimitException();
		}
		
		if (sizeLimit < 0) {
			dumpStreamToStream(ins, size, outs, bufferSize, updater);
			return;
		}
		
		// A known size is checked against the limit before any byte is read.
		if (size > 0) {
			if (size > sizeLimit) {
				throw new ExceedLimitException();
			}
			
			dumpStreamToStream(ins, size, outs, bufferSize, updater);
			return;
		}
		
		if (bufferSize <= 0) {
			bufferSize = DEFAULT_BUFFER_SIZE;
		}
		
		final byte[] buffer = new byte[bufferSize];
		
		int realSize;
		long currentSize = 0;
		
		while(true) {
			realSize = ins.read(buffer, 0, bufferSize);
			if (realSize < 0) {
				return;
			}
			if (realSize > 0) {
				// The limit is checked after a read but before writing; with limit 5000 and a 4096
				// buffer, the second full read brings the count to 8192 and throws, leaving only
				// the first 4096 bytes written.
				currentSize += realSize;
				if (currentSize > sizeLimit) {
					throw new ExceedLimitException();
				}
				
				outs.write(buffer, 0, realSize);
				
				if (updater != null) {
					updater.updateSize(realSize);
				}
			}
		}
		
	}
	
	public static void dumpStreamToStream(InputStream ins,
			OutputStream outs, int bufferSize, long sizeLimit, SizeUpdater updater) 
			throws IOException, ExceedLimitException {
		dumpStreamToStream(ins, -1, outs, bufferSize, sizeLimit, updater);
	}
	
	public static void dumpStreamToFile(InputStream ins, long size, String fileName, 
			 int bufferSize, SizeUpdater updater) throws IOException {
		dumpStreamToFile(ins, size, new File(fileName), bufferSize, updater);
	}

	public static void dumpStreamToFile(InputStream ins, long size, File file,
			int bufferSize, SizeUpdater updater) throws IOException {
		// The output file is always closed in finally, even when copying throws; the input stream
		// is left open for the caller.
		FileOutputStream fouts = null;
		try {
			fouts = new FileOutputStream(file);
			dumpStreamToStream(ins, size, fouts, bufferSize, updater);
		} finally {
			if (fouts != null) {
				fouts.close();
			}
		}
	}

	public static byte[] dumpStreamAsByteArray(
			InputStream ins, int size, int bufferSize,  SizeUpdater updater) throws IOException {
		byte[] bs;
		
		// A positive size is read straight into an array of exactly that length, so bufferSize is
		// not used on this path.
		if (size == 0) {
			bs = new byte[0];
		} else if (size > 0) {
			bs = new byte[size];
			int off = 0;
			int realSize;
			while(off < size) {
				realSize = ins.read(bs, off, size - off);
				if (realSize < 0) {
					throw new IOException("unpected end of stream");
				}
				// A read returning zero adds nothing and the loop tries again.
				off += realSize;
				if (updater != null) {
					updater.updateSize(realSize);
				}
			}
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				dumpStreamToStream(ins, -1, baos, bufferSize, updater);
			} finally {
				baos.close();
			}
			bs = baos.toByteArray();
		}
		
		return bs;
	}
	
	public static byte[] dumpStreamAsByteArray(InputStream ins,
			int size, int bufferSize, int sizeLimit,  SizeUpdater updater) 
			throws IOException, ExceedLimitException {
		byte[] bs;
		
		// A known size is checked against a limit (negative for none) before reading; an unknown
		// size is bounded while streaming instead.
		if (size >= 0) {
			if (sizeLimit >= 0 && size > sizeLimit) {
				throw new ExceedLimitException();
			}
			
			bs = dumpStreamAsByteArray(ins, size, bufferSize,  updater);
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// Through the limited copy, a negative sizeLimit leaves the unknown-length read
				// unbounded.
				dumpStreamToStream(ins, -1, baos, bufferSize, sizeLimit, updater);
			} finally {
				baos.close();
			}
			bs = baos.toByteArray();
		}
		
		return bs;
	}
	
	
	

	public static void dumpStreamToFile(InputStream ins, String fileName, int bufferSize,  SizeUpdater updater) 
			throws IOException {
		dumpStreamToFile(ins, -1, fileName, bufferSize, updater);
	}
	
	public static void dumpStreamToFile(InputStream ins, File file, int bufferSize,  SizeUpdater updater) 
			throws IOException {
		dumpStreamToFile(ins, -1, file, bufferSize, updater);
	}
	
	public static void dumpStreamToFile(InputStream ins, String fileName, int bufferSize, 
			long sizeLimit, SizeUpdater updater) 
					throws IOException, ExceedLimitException {
		dumpStreamToFile(ins, -1, fileName, bufferSize, sizeLimit, updater);
	}
	
	public static void dumpStreamToFile(InputStream ins, long size, String fileName, int bufferSize, 
			long sizeLimit, SizeUpdater updater) 
					throws IOException, ExceedLimitException {
		dumpStreamToFile(ins, size, new File(fileName), bufferSize, sizeLimit, updater);
	}
	
	public static void dumpStreamToFile(InputStream ins, File file, int bufferSize, 
			long sizeLimit, SizeUpdater updater) 
					throws IOException, ExceedLimitException {
		dumpStreamToFile(ins, -1, file, bufferSize, sizeLimit, updater);
	}
	
	public static void dumpStreamToFile(InputStream ins, long size, File file, int bufferSize, 
			long sizeLimit, SizeUpdater updater) 
					throws IOException, ExceedLimitException {
		FileOutputStream fouts = null;
		try {
			fouts = new FileOutputStream(file);
			dumpStreamToStream(ins, size, fouts, bufferSize, sizeLimit, updater);
		} finally {
			if (fouts != null) {
				fouts.close();
			}
		}
	}

	/**
	 * Copies the whole source with unknown length, replacing any existing content of the target
	 * file.
	 */
	public static void copyFile(final File from, final File to, int bufferSize, 
			SizeUpdater updater) throws IOException {
		final FileInputStream fis = new FileInputStream(from);
		try {
			dumpStreamToFile(fis, to, bufferSize, updater);
		} finally {
			fis.close();
		}
	}
}
