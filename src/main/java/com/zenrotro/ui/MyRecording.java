/*
 * Serializable record of one user recording: file paths, upload and competition state, base data
 * and a date string. compareTo orders recordings by that date, newest first, and parses both sides
 * with the pattern yyyy-LL-dd HH:mm:ss. The attached ProgressBar is transient, so it is dropped on
 * serialization and comes back null.
 */
package com.zenrotro.ui;

import android.widget.ProgressBar;

import com.zenrotro.util.AppUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyRecording implements Comparable<MyRecording>, Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 7L;
	public String songName;
    public String songArtist;
    public String songFile;
    public String songNameFullPath;
    public boolean uploaded;
    public String date;
    public boolean isOnMobileDevice;
    public String sharingURL;
    public String karaokeBase;
    public String recordingLength;
    public boolean hasHeadset;
    public int latency;
    public String configFilename;
    public float  baseVolume;
    public long   fileSize;
    public boolean isIncompetition;
    public int progress = 0;
    public String videoURL;
    public String localSongFile;
    public String baseID;
    public boolean isSolo;
    public String song_id;
    public String album;
    public String duetID;
    public transient ProgressBar mProgressBar = null;
    public boolean audio_only;



    public MyRecording() {

    }

    /**
     * Fields not in this list, such as configFilename, videoURL, song_id, isSolo and audio_only,
     * keep their defaults.
     */
    public MyRecording(String songName, String songArtist, String songFile,
                       String _localSongFile, String date, String songNameFullPath,
                       boolean uploaded, boolean isOnMobileDevice,
                       String sharingURL, String karaokeBase, String recordingLength,
                       boolean hasHeadset, int latency, float baseVolume, long fileSize,
                       boolean isIncompetition, String _album, String _baseID,
                       String _duetID) {
        this.songName = songName;
        this.songArtist = songArtist;
        this.songFile = songFile;
        this.localSongFile = _localSongFile;
        this.date = date;
        this.songNameFullPath = songNameFullPath;
        this.uploaded = uploaded;
        this.isOnMobileDevice = isOnMobileDevice;
        this.sharingURL = sharingURL;
        this.karaokeBase = karaokeBase;
        this.recordingLength = recordingLength;
        this.hasHeadset = hasHeadset;
        this.latency = latency;
        this.baseVolume = baseVolume;
        this.fileSize = fileSize;
        this.isIncompetition = isIncompetition;
        this.album = _album;
        this.baseID = _baseID;
        this.duetID = _duetID;

    }

    @Override
    public int compareTo(MyRecording another) {
    	// LL is the standalone month field and parses month numbers the same way MM does.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-LL-dd HH:mm:ss", Locale.US); 
    	
    	int ret = 0;
    	try
    	{
    		Date anotherDate = sdf.parse(another.date); 
    		Date thisDate = sdf.parse(this.date); 
    		// Comparing the other date against this one reverses natural order. If this date is
    		// later, the result is negative, so this recording sorts first.
    		ret = anotherDate.compareTo(thisDate);  
    	}
    	catch (ParseException e)
    	{
    		AppUtil.universalException( e,  MyRecording.class.getName());
    	}
   	  
    	 
    	
    	return ret;
    }
    
    public void setProgressBar(ProgressBar progressBar) {
    	
    	this.mProgressBar = progressBar;
    }
    
    public ProgressBar getProgressBar() {
    	
    	return this.mProgressBar;
    }
}
