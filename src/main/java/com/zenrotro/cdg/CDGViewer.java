package com.zenrotro.cdg;

import android.graphics.Bitmap;

import java.util.Arrays;

public class CDGViewer {
	
	protected static final String TAG = "RS " + CDGViewer.class.getName();
	public static final int CDG_WIDTH = 300;
	public static final int CDG_HEIGHT = 216;
			

	int[] colvalue;
	byte[] r = new byte[16];
	byte[] g = new byte[16];
	byte[] b = new byte[16];
    private byte[] imgbuf= new byte [CDG_WIDTH*CDG_HEIGHT];
	private Bitmap mBitmap;	
	
	public CDGViewer () {
		colvalue = new int[16];
		Arrays.fill(imgbuf, (byte) 0);
		mBitmap = Bitmap.createBitmap(CDG_WIDTH,CDG_HEIGHT,Bitmap.Config.ARGB_8888);
		mBitmap.setHasAlpha(false);

	}
	
	public Bitmap GetBitmap() {
		return mBitmap;
	}

	/**
	 * idx must be 0 to 15. Each 4-bit channel is doubled into 8 bits, so r=0xF, g=0x8, b=0x0 gives
	 * 0xFFFF8800. Index 0 is always fully transparent.
	 */
	public void setColor(byte _r,byte _g,byte _b,int idx ) {
		r[idx]=_r;
		g[idx]=_g;
		b[idx]=_b;
		if(idx!=0)colvalue[idx]=0xFF000000 + (_r<<20)+(_r<<16) + (_g<<12)+  (_g<<8) + (_b<<4) + _b;// ALPHA CHANNEL + RED COLOR + GREEN COLOR + BLUE COLOR
		else colvalue[idx]=0x00000000;// ALPHA CHANNEL + RED COLOR + GREEN COLOR + BLUE COLOR
		
	}

	/**
	 * x must be 0 to 299 and y 0 to 215. In xor mode the stored index is XORed with C, and the
	 * result must stay 0 to 15 to index colvalue.
	 */
	public void setPixel(int x,int y,byte C, boolean xor ) {
		int idx=x+y*CDG_WIDTH;
		if(xor)imgbuf[idx]=(byte) (imgbuf[idx] ^ C);
		else {
			imgbuf[idx]=C;
		}
		mBitmap.setPixel(x, y, colvalue[imgbuf[idx]]);
	}
	
	/**
	 * Fills the border: the outer 6 columns on each side and 12 rows at the top and bottom.
	 */
	public void clearBorder(byte color){
		for (int y = 0; y < CDG_HEIGHT; y++) {
			for (int x = 0; x < CDG_WIDTH; x++) {
				if (x < 6 || x >= CDG_WIDTH - 6 || y < 12 || y >= CDG_HEIGHT - 12) {
					setPixel(x, y, color, false);
				}
			}
		}
	}
	
	public void clearScreen(byte color) {
		Arrays.fill(imgbuf, color);
		mBitmap.eraseColor(colvalue[color]);
	}

}
