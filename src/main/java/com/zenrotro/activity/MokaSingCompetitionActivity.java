/*
 * Shows a grid of karaoke bases for one competition and takes the user from picking a song to
 * singing it. onCreate fetches the base list and fills the grid. A tap asks the competition
 * service whether the base belongs to a running competition and whether this user may enter it. An
 * allowed pick goes to handleDownloadAndSing, which either opens the sing dialog at once or
 * downloads the base zip. DownloadService reports back through postProcessDownloadedFile, which
 * unpacks the archive and then opens the same dialog. The competition id from the launching intent
 * is copied onto every record.
 */
package com.zenrotro.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zenrotro.app.MokaLetsSingDialog;
import com.zenrotro.app.MokaRestrictedCompetitionDialog;
import com.zenrotro.app.MokaUpgradeToPremiumDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.network.DownloadCallback;
import com.zenrotro.network.DownloadService;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.SingASongRecordAdapter;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.MemoryStatus;
import com.zenrotro.util.USSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MokaSingCompetitionActivity extends AppCompatActivity implements DownloadCallback 
{
    private final String TAG                   = "US "+MokaSingCompetitionActivity.class.getName();
    private final String MELON_BANNER_URL      = "http://banner.partner.example/sing_tab";
	/**
	 * Static reference set in onCreate; checkUserAllowedToSing uses it as the context for its
	 * toast and dialogs.
	 */
	public static MokaSingCompetitionActivity mSingASongActivity;
	private ProgressDialog mProgressDialog;
	public GridView mSingASongList;
	/**
	 * Built afresh on each successful list response; stays as it was when parsing fails before the
	 * new list is created, which is null on the first load.
	 */
	private ArrayList<SingASongRecord> mAllowedSongList;
	private String mCompetitionID;

    private WebView mWebview;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moka_sing_competition);
		
		mSingASongActivity = this;
		
		mSingASongList = (GridView) findViewById(R.id.sing_a_song_gridview);
		// Competition id from the "cid" intent extra, stamped onto each record in the list
		// callback below.
		mCompetitionID = getIntent().getStringExtra("cid");
		
		CompetitionService mSongsAPI = new CompetitionService();
		mSongsAPI.getSongBases(new JsonDataCallback() {
			
			@Override
			public void processNormalResponse(String result) {}
			
			@Override
			public void processJSONResponse(JSONObject json, String result) 
			{
				Log.d(TAG, result);
				
				// A failure partway through leaves the records parsed so far in the list, and the
				// adapter below is still set with them.
				try
				{
					JSONArray list = json.getJSONArray("data");
					mAllowedSongList = new ArrayList<SingASongRecord>();
					for (int i=0;i<list.length();i++) 
					{
						JSONObject obj = (JSONObject)list.get(i);
						SingASongRecord record = new SingASongRecord();
						record.artist = AppUtil.getAJSONValue(obj, "artist");
						record.title = AppUtil.getAJSONValue(obj, "title");
						record.b_file_name = AppUtil.getAJSONValue(obj, "b_file_name");
						record.length = AppUtil.getAJSONValue(obj, "length");
						record.fix_cut = AppUtil.getAJSONValue(obj, "fix_cut");
						record.baseType = AppUtil.getAJSONValue(obj, "type");
						record.album = AppUtil.getAJSONValue(obj, "album");
						record.cb_id = AppUtil.getAJSONValue(obj, "base_id");
						// The thumbnail URL is built by joining the file name and album onto a
						// fixed bases address with a fixed suffix.
						record.album_img = "http://files.demo.karaoke.example/bases/"+record.b_file_name+record.album+"_1_1_150.jpg";
						Log.d(TAG,record.album_img);
						record.cid = mCompetitionID;
						record.isSolo = true;
						mAllowedSongList.add(record);
					}
				}
				catch(Exception ex)
				{
					AppUtil.universalException(ex, TAG);
				}
				SingASongRecordAdapter adapter = new SingASongRecordAdapter(MokaSingCompetitionActivity.this, R.layout.sing_a_song_list_row, mAllowedSongList);
				mSingASongList.setAdapter(adapter);
			}

			@Override
			public void processJSONResponse(JSONArray json, String result) {}
		},null,"0");

		// Each tap runs the eligibility check first; downloading or singing only follows from its
		// response.
		mSingASongList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
	        {
	        	Log.d(TAG,"Sing a song item selected");
	            checkUserAllowedToSing((SingASongRecord) parent.getItemAtPosition(position));
	        }
	    });

		InitMenuButtons(); 
	}
	
	/**
	 * Asks the service about the tapped base's cb_id and reads only the first entry of "data". A
	 * premium competition with a non-premium user shows the upgrade dialog. Otherwise an empty or
	 * missing registrable list lets anyone sing, and a non-empty list admits only users whose id
	 * matches an entry. Everyone else gets the restricted dialog.
	 */
	private void checkUserAllowedToSing(final SingASongRecord selectedItem)
	{
		CompetitionService mSongsAPI = new CompetitionService();
		mSongsAPI.checkBases(new JsonDataCallback() 
        {
            @Override
            public void processNormalResponse(String result) {}
			
            @Override
            public void processJSONResponse(JSONObject json, String result) 
            {
                Log.d(TAG, result);
                try
                {
                	JSONArray list = json.getJSONArray("data");
                	if(list==null || list.length()==0)
                	{
                		Toast.makeText(mSingASongActivity, "Sorry, this song is not connected to any running competition!", Toast.LENGTH_SHORT).show();
                	}
                	else
                	{
                		JSONObject obj = (JSONObject)list.get(0);
                		String premium = AppUtil.getAJSONValue(obj, "premium");
						String registrable = AppUtil.getAJSONValue(obj, "registrable");
						
						boolean allowedRES = false;
						if(registrable!=null && !registrable.equals(""))
						{
							// Entries are compared to the user id ignoring case but without
							// trimming, so with "12, 34" the user "34" does not match the entry "
							// 34".
							String[] allowedUserIDs = registrable.split(",");
							for(int i=0 ; i<allowedUserIDs.length ; i++)
							{
								if(allowedUserIDs[i].equalsIgnoreCase(UStarApp.gMokaUser.userid))
								{
									allowedRES = true;
									break;
								}
							}
						}
						
						boolean isCompetitionPremium = false;
						// A missing or non-numeric premium value makes parseInt throw, and the
						// catch below reports it, so no dialog is shown.
						if(Integer.parseInt(premium)==1)
							isCompetitionPremium = true;
						
						//registrable may be null or empty: no restriction
						if(isCompetitionPremium)
						{
							if(!UStarApp.gMokaUser.mPremium)
					    		new MokaUpgradeToPremiumDialog(mSingASongActivity).ShowWindow();
					    	else
					    	{
					    		if(registrable==null || registrable.equals(""))
					    		{
					    			handleDownloadAndSing(selectedItem);
					    		}
					    		else
					    		{
						    		//check if user is allowed given the registrable user ID list
						    		if(allowedRES)
						    		{
						    			handleDownloadAndSing(selectedItem);
						    		}
						    		else
						    		{
						    			new MokaRestrictedCompetitionDialog(mSingASongActivity).ShowWindow();
						    		}
					    		}
					    	}
						}
						else
						{
							if(registrable==null || registrable.equals(""))
				    		{
								handleDownloadAndSing(selectedItem);
				    		}
				    		else
				    		{
					    		//check if user is allowed given the registrable user ID list
					    		if(allowedRES)
					    		{
					    			handleDownloadAndSing(selectedItem);
					    		}
					    		else
					    		{
					    			new MokaRestrictedCompetitionDialog(mSingASongActivity).ShowWindow();
					    		}
				    		}
						}
                	}
				}
				catch(Exception ex)
				{
					AppUtil.universalException(ex, TAG);
				}
            }

			@Override
			public void processJSONResponse(JSONArray json, String result) {}
        },selectedItem.cb_id);

	}
	
	private void InitMenuButtons()
	{
		
	}
	
	/**
	 * Decides between singing straight away and downloading. The name must resolve inside the
	 * bases directory, or the download-failed dialog is shown. When the base is already present
	 * the sing dialog opens. Otherwise it checks free space, then the network connection, then
	 * asks the user before starting the download.
	 */
	private void handleDownloadAndSing(final SingASongRecord selectedItem)
	{
		final String karaokeBaseName = selectedItem.b_file_name;
		// The zip path is built exactly as in okPress below, so a name such as "../x" that
		// resolves outside the bases directory is rejected before any download.
		if(karaokeBaseName == null || !isInsideBasesDir(USSettings.APP_BASES_DIR + karaokeBaseName + ".zip"))
		{
			Log.w(TAG, "Invalid karaoke base name: " + karaokeBaseName);
			new UniversalDialog(this,getString(R.string.DOWNLOAD_PROBLEM),
                	getString(R.string.FILE_DOWNLOAD_FAILED),"Ok",null,false);
			return;
		}
		selectedItem.isDownloaded = AppUtil.checkBaseExistance(karaokeBaseName);      
        if(!selectedItem.isDownloaded)
        {
        	double availableSpace = MemoryStatus.getAvailableExternalMemorySize();
        	// Bytes to megabytes: 52428800 bytes gives 50 MB, which is under 100, so the storage
        	// dialog appears instead of a download.
        	double freeSpaceMB = availableSpace/(1024*1024);
        	if(freeSpaceMB<100)
        	{
        		AppUtil.sendGAEvent("Sing your song", "Problem", "Storage space problem");
        		new UniversalDialog(this,getString(R.string.STORAGE_SPACE_PROBLEM),
                		getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE),"Ok",null,false);
        	}
        	else
        	{
        		if(!Connectivity.hasNet(this))
        		{
        			AppUtil.sendGAEvent("Sing your song", "Problem", "No internet connection");
        			new UniversalDialog(this,getString(R.string.NO_CONNECTION),
            				getString(R.string.SONG_IS_NOT_DOWNLOADED_YET),"Ok",null,false);
        		}
        		else
        		{
        			new UniversalTwoButtonDialog(this,null,getString(R.string.karaoke_base_download_question),
            				new DialogCallback()
            				{
								@Override
								public void okPress() 
								{
									// Created before the download starts so that getProgressDialog
									// has something to return to the download code.
									mProgressDialog = new ProgressDialog(MokaSingCompetitionActivity.this);
									String mLocalDownloadedZip = USSettings.APP_BASES_DIR + karaokeBaseName+".zip";
									Log.d(TAG,"http://files.demo.karaoke.example/bases/" + karaokeBaseName+".zip");
									// The activity is passed as the DownloadCallback, so
									// completion arrives in postProcessDownloadedFile with the
									// same record.
									new DownloadService(MokaSingCompetitionActivity.this,"http://files.demo.karaoke.example/bases/" + karaokeBaseName+".zip",
											MokaSingCompetitionActivity.this,
											DownloadService.DownloadType.KARAOKE_RECORDER_BASE, 
											mLocalDownloadedZip,
											selectedItem);
									
								}
	
								@Override
								public void noPress() {}
            				});
        		}
        	}
        }
        else
                 {
            MokaLetsSingDialog dialog = new MokaLetsSingDialog(this,selectedItem);
            dialog.ShowWindow();
                 }
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_moka_sing_asong, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is reported as handled without doing anything; other items go to the
        // default handling.
        return   id == R.id.action_settings || super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Back navigation goes through the app's navigation helper rather than the default finish.
    	UStarApp.gNavigationHelper.goBack(this);
    }

	/**
	 * Unzips the downloaded base into the bases directory and then deletes the zip whether or not
	 * unzipping succeeded. On success it runs encryptDecriptMedia on the extracted mp3 and shows a
	 * completion dialog whose OK opens the sing dialog for the same record. On failure it shows
	 * the download-failed dialog.
	 */
	@Override
	public void postProcessDownloadedFile(DownloadService.DownloadType downloadType, String destinationFile, 
			final SingASongRecord selectedItem) 
	{
		Log.i(TAG, "onDownloadFinished");
	    AppUtil.sendGAEvent("Download", "successful", selectedItem.artist+" - "+selectedItem.title);	
		boolean result = AppUtil.UnZipFile(destinationFile, USSettings.APP_BASES_DIR+"/");
		
		//Extract name of base (zip)file, but have in mind that it can have 2 dots '.'
		//in its name
		String mKaraokeBaseName =  destinationFile.substring(
					destinationFile.lastIndexOf("/")+1, 
					destinationFile.lastIndexOf(".zip"));
		
		String mLocalSongMP3 = USSettings.APP_BASES_DIR +"/"+ mKaraokeBaseName +".mp3";
		
		File actualZIPFile = new File(destinationFile);
		actualZIPFile.delete();
		if (result)
		{
			Log.i(TAG, "Successfully unzipped karaoke base zip package");
			
			AppUtil.encryptDecriptMedia(mLocalSongMP3);
			
			new UniversalDialog(this,getString(R.string.INFORMATION),getString(R.string.DOWNLOAD_COMPLETED),"Ok",new DialogCallback() {
				
				@Override
				public void okPress() 
				{
					AppUtil.sendGAEvent("Song", "select", selectedItem.artist+" - "+selectedItem.title);
					MokaLetsSingDialog dialog = new MokaLetsSingDialog(MokaSingCompetitionActivity.this,selectedItem);
					dialog.ShowWindow();
				}
				
				@Override
				public void noPress() {}
			},false);
		}
		else
		{
			new UniversalDialog(this,getString(R.string.DOWNLOAD_PROBLEM),
                	getString(R.string.FILE_DOWNLOAD_FAILED),"Ok",null,false);
		}
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The trailing
	 * separator on the prefix stops a sibling such as "bases2/x" from passing as inside "bases".
	 * An IOException counts as outside.
	 */
	private boolean isInsideBasesDir(String path)
	{
		try
		{
			String base = new File(USSettings.APP_BASES_DIR).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch(IOException ex)
		{
			return false;
		}
	}
	
	/**
	 * True when a .cdg, .kbp, .mp4 or .txt file with this base name exists in the bases directory,
	 * checked in that order.
	 */
	private boolean checkBaseExistance(String baseName)
    {
    	File cdgFile = new File(USSettings.APP_BASES_DIR + baseName+".cdg");
    	if( cdgFile.exists() )
    		return true;
    	
    	File kbpFile = new File(USSettings.APP_BASES_DIR + baseName+".kbp");
    	if( kbpFile.exists() )
    		return true;
    	
    	File mp4File = new File(USSettings.APP_BASES_DIR + baseName+".mp4");
    	if( mp4File.exists() )
    		return true;
    	
    	File txtFile = new File(USSettings.APP_BASES_DIR + baseName+".txt");
    	if( txtFile.exists() )
    		return true;
    	
    	return false;
    }

	@Override
	public ProgressDialog getProgressDialog() 
	{
		// Null until the user confirms a download in okPress.
		return mProgressDialog;
	}
}
