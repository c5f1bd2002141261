/*
 * Loads an entire CDG stream into a byte array and closes the stream afterwards. It then hands out
 * ByteArrayInputStreams over that array, either from the start or from a seek offset that
 * getOffset and getAvail report.
 */
package com.zenrotro.cdg;

import android.util.Log;

import com.zenrotro.util.AppUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class CDGFile implements Serializable {
	public boolean embedVideo=false;
	private static final long serialVersionUID = 1L;
	public byte[] data;
	private int offset;
	private int length;
	
	public CDGFile(InputStream fs) {
		
		   try{
			if(fs.markSupported()) { 
				// Rewinds to the stream's mark so bytes read before this call are included.
				fs.reset();  
			}
			else{
				Log.e("cdg", "Warning: reset not supported");
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int count;
			while ((count = fs.read(chunk)) != -1) {
				all.write(chunk, 0, count);
			}
			// data is assigned only after the full read, so on an IOException it stays null and
			// length stays 0.
			data=all.toByteArray();
			length=data.length;

		    } catch (IOException ie) {
            Log.e("cdg","IOerror in CDGFile");
            AppUtil.universalException(ie, CDGFile.class.getName());
		   
		    } finally {
	            try {
					fs.close();
				} catch (IOException e) {
					Log.e("cdg","IOerror in CDGFile.close");
					AppUtil.universalException(e, CDGFile.class.getName());
				   
				}
	        }
		
	}
	
	public int getLength() {
		return length;
	}

	public int getOffset() {
		return offset;
	}
	
	public int getAvail() {
		return length - offset;
	}

	public ByteArrayInputStream getByteArrayInputStream() {
		return new ByteArrayInputStream(data);
	}
	
    /**
     * Example with length 100: seek(40) sets offset 40 and returns a 60-byte stream, while
     * seek(100) or seek(-1) resets offset to 0 and returns null.
     */
    public ByteArrayInputStream seek(int off) {
        if ((off < 0) || (off >= length)) {
        	offset = 0;
            return null;
        }

        offset = off;
        return new ByteArrayInputStream(data, offset, length - offset);
    }
	
}
