/*
 * Profile-editing screen with three fragment pages in a ViewPager that is linked both ways to a
 * TabLayout. On creation it requests the user's credits and premium flag from UserService and
 * writes them into UStarApp.gMokaUser. The back key, the back image and the header text all open
 * MokaProfileActivity for the current user through UStarApp.gNavigationHelper. Camera and gallery
 * results arrive in onActivityResult. Each image is stored with AppUtil.StoreImage and uploaded
 * with ImageUploadService. A successful upload saves the returned avatar URL and shows it in
 * EditGeneralFragment. A matching permission result launches the camera.
 */
package com.zenrotro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.app.EditGeneralFragment;
import com.zenrotro.app.EditPaymentFragment;
import com.zenrotro.app.EditSettingsFragment;
import com.zenrotro.app.UStarApp;
import com.zenrotro.network.ImageUploadService;
import com.zenrotro.network.UploadCallback;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditInformationActivity extends AppCompatActivity {
    /**
     * Set to this instance in onCreate. The upload callback uses it as the Context for the
     * ProgressDialog it creates.
     */
    public static EditInformationActivity mEditInformationActivity;
    private final String TAG = "US " + EditInformationActivity.class.getName();

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private EditinformationSectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Index 0 is EditGeneralFragment, 1 is EditSettingsFragment and 2 is EditPaymentFragment. The
     * image code casts the current page to EditGeneralFragment, so it relies on page 0 being
     * current; any other page makes that cast throw ClassCastException.
     */
    private List<Fragment> fragments;
    /**
     * Created on demand by the upload callback's getProgressDialog and then reused for later
     * uploads.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * PICK_Camera_IMAGE is also what onRequestPermissionsResult launches the camera with.
     */
    public static final int PICK_Camera_IMAGE = 1;
    public static final int PICK_SELECT_IMAGE = 2;
    /**
     * Static, and overwritten on each onCreate from the "user_id" intent extra. It is null when
     * the extra is absent.
     */
    public static String profile_user_id ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information);

        mEditInformationActivity = this;

        profile_user_id = getIntent().getStringExtra("user_id");

        fragments = new ArrayList<Fragment>();

        EditGeneralFragment setGF = new EditGeneralFragment();
        fragments.add(setGF);

        EditSettingsFragment setSF = new EditSettingsFragment();
        fragments.add(setSF);

        EditPaymentFragment setPF = new EditPaymentFragment();
        fragments.add(setPF);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new EditinformationSectionsPagerAdapter(getSupportFragmentManager(), fragments);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.editinfo_container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.edit_tabs);
        // Both listeners are needed: the first moves the tab indicator when the user swipes, and
        // the second moves the pager when a tab is tapped.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        ImageView editdialog_back_btn = (ImageView) findViewById(R.id.editdialog_back_btn);
        editdialog_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameters are reset before adding user_id (taken from gMokaUser, not
                // profile_user_id) and own_profile=true. The header text and the back key run the
                // same sequence.
                UStarApp.gNavigationHelper.resetParamArrays();
                UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
                UStarApp.gNavigationHelper.addParameter("own_profile", true);
                UStarApp.gNavigationHelper.setFromActivity(EditInformationActivity.this);
                UStarApp.gNavigationHelper.setPrevCls(EditInformationActivity.class);
                UStarApp.gNavigationHelper.startNewActivity(EditInformationActivity.this, MokaProfileActivity.class);
            }
        });

        TextView edit_profile_header_text = (TextView) findViewById(R.id.edit_profile_header_text);
        edit_profile_header_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UStarApp.gNavigationHelper.resetParamArrays();
                UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid );
                UStarApp.gNavigationHelper.addParameter("own_profile", true);
                UStarApp.gNavigationHelper.setFromActivity(EditInformationActivity.this);
                UStarApp.gNavigationHelper.setPrevCls(EditInformationActivity.class);
                UStarApp.gNavigationHelper.startNewActivity(EditInformationActivity.this, MokaProfileActivity.class);
            }
        });

        // The reply is handled only by the JSONObject overload of processJSONResponse below.
        GetUserCreditInfo();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        boolean ret = false;

        switch (keycode)
        {
            // The back key does not finish this activity. It navigates to the user's own profile
            // and returns true, so the default back handling is skipped.
            case KeyEvent.KEYCODE_BACK:
                Log.d(getClass().getName(), "Back button pressed");
                UStarApp.gNavigationHelper.resetParamArrays();
                UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
                UStarApp.gNavigationHelper.addParameter("own_profile", true);
                UStarApp.gNavigationHelper.setFromActivity(this);
                UStarApp.gNavigationHelper.setPrevCls(EditInformationActivity.class);
                UStarApp.gNavigationHelper.startNewActivity(this, MokaProfileActivity.class);
                ret = true;
                break;


            default:
                ret = super.onKeyDown(keycode, e);
        }

        return ret;
    }

    private void GetUserCreditInfo()
    {
        UserService userService = new UserService();
        userService.userCredits(new JsonDataCallback()
        {
            // Array replies and plain-text replies are ignored. Only the JSONObject form updates
            // the user.
            @Override
            public void processJSONResponse(JSONArray response, String errMsg)
            {

            }

            @Override
            public void processJSONResponse(JSONObject response, String errMsg)
            {
                Log.d(TAG, errMsg);
                try
                {
                    JSONObject data = response.getJSONObject("data");
                    // The credit value is stored exactly as AppUtil.getAJSONValue returns it.
                    UStarApp.gMokaUser.credits = AppUtil.getAJSONValue(data, "credit");
                    String premium = AppUtil.getAJSONValue(data, "premium");
                    // Comparing from the constant side keeps a null premium from throwing. The
                    // flag is only ever set to true here, so a reply of "0" leaves an earlier true
                    // in place.
                    if ("1".equalsIgnoreCase(premium))
                    {
                        UStarApp.gMokaUser.mPremium = true;
                    }
                }
                catch (Exception ex)
                {
                    // Any failure, such as a missing "data" object, ends here. credits may already
                    // be updated if the failure came after that line.
                    AppUtil.universalException(ex, TAG);
                }
            }

            @Override
            public void processNormalResponse(String response)
            {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The payment controller sees the result first, and super is called only when the
        // controller does not consume it. The switch below runs in either case.
        if (!UStarApp.gPaymentController.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case PICK_Camera_IMAGE:
                // A cancelled pick gives a result code other than RESULT_OK and is ignored, so
                // data is read only for successful results.
                if (resultCode == RESULT_OK)
                {
                    LoadImageFromCamera(data);
                }
                break;
            case PICK_SELECT_IMAGE:
                if (resultCode == RESULT_OK)
                {
                    LoadImageFromSDCard(data);
                }
                break;
        }
    }

    /**
     * 777 is the code EditGeneralFragment asks for CAMERA and RECORD_AUDIO with before taking a
     * picture; once both are granted the camera opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array means the request was interrupted. Any other request code belongs
        // to a different request, so nothing is launched.
        if (requestCode != USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION || grantResults.length == 0)
            return;
        // Every permission must be granted. For example, grants of {GRANTED, DENIED} return at the
        // second entry and the camera is not opened.
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        }
        // The capture result comes back through onActivityResult as PICK_Camera_IMAGE.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_Camera_IMAGE);
    }

    public void LoadImageFromCamera(Intent data)
    {
        // ACTION_IMAGE_CAPTURE is launched without EXTRA_OUTPUT, so the "data" extra holds only a
        // small thumbnail bitmap, and that thumbnail is what gets stored and uploaded.
        Bitmap bp = (Bitmap) data.getExtras().get("data");
        // StoreImage writes the bitmap and returns the path that MakeImageUpload sends.
        String resultFileNameAndPath = AppUtil.StoreImage(bp);
        MakeImageUpload(resultFileNameAndPath);
    }

    public void LoadImageFromSDCard(Intent data)
    {
        // The gallery result carries a content Uri, which is read through the ContentResolver.
        Uri selectedImage = data.getData();
        InputStream imageStream = null;
        try
        {
            imageStream = getContentResolver().openInputStream(selectedImage);
        }
        catch (Exception ex)
        {
            // An open failure is only printed, which leaves imageStream null for the decode below.
            ex.printStackTrace();
        }

        Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream);
        String resultFileNameAndPath = AppUtil.StoreImage(yourSelectedImage);
        ((EditGeneralFragment) fragments.get(mViewPager.getCurrentItem())).setAvatarImage(yourSelectedImage);

        MakeImageUpload(resultFileNameAndPath);
    }

    private void MakeImageUpload(String image_full_path)
    {
        ImageUploadService service = new ImageUploadService(EditInformationActivity.this, image_full_path, new UploadCallback()
        {
            @Override
            public void onUploadFinished(String response)
            {
                Log.d(TAG, "Image Upload complete...");
                try
                {
                    // The reply must be JSON with a "status" field. Any value other than "OK" (in
                    // any letter case) shows the error toast.
                    JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    if (!"OK".equalsIgnoreCase(status))
                    {
                        Toast.makeText(UStarApp.app, "Error occured during image upload!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        JSONObject data = jObject.getJSONObject("data");
                        // The URL from data.useravatar goes into gMokaUser and is saved under
                        // "stored_app_useravatar" before the view is refreshed.
                        UStarApp.gMokaUser.avatarURL = data.getString("useravatar");
                        UStarApp.gSettings.saveSetting("stored_app_useravatar", UStarApp.gMokaUser.avatarURL);
                        ((EditGeneralFragment) fragments.get(mViewPager.getCurrentItem())).SetAvatarView(UStarApp.gMokaUser.avatarURL);
                    }

                }
                catch (Exception ex)
                {
                    // Parse errors are caught here, and so is a ClassCastException when the
                    // current page is not EditGeneralFragment.
                    AppUtil.universalException(ex, TAG);
                }
            }

            @Override
            public void onSongUploadFinished(final MyRecording uploadedSong, String response)
            {

            }

            @Override
            public void onIntroUploadFinished(String response)
            {
                Log.d(TAG, "Video Upload complete...");
            }

            @Override
            public ProgressDialog getProgressDialog()
            {
                // A single dialog is created the first time and shared through the activity's
                // mProgressDialog field for every later upload.
                if (mProgressDialog == null)
                {
                    mProgressDialog = new ProgressDialog(EditInformationActivity.mEditInformationActivity);

                }
                return mProgressDialog;
            }
        });
    }

    /**
     * Returns null until an upload callback has created the dialog.
     */
    public ProgressDialog getProgressDialog()
    {
        return mProgressDialog;
    }

    /**
     * Same pattern as the adapter in DuetActivity: getItem indexes the shared fragments list and
     * getCount returns its size, which is 3.
     */
    public class EditinformationSectionsPagerAdapter extends FragmentPagerAdapter
    {
        private List<Fragment> fragments;

        public EditinformationSectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return this.fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return this.fragments.size();
        }
    }

}
