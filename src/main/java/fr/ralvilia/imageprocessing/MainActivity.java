/*
 * Main screen of an image-editing app, keeping the current image, its history and the settings in
 * static fields that the tab fragments and algorithm code share. onCreate builds the toolbar,
 * three tabs and a navigation drawer, asks for permissions, then loads a bundled bitmap as the
 * first image unless a history survives recreation. Algorithm results come in through
 * launchAlgorithm, which replaces mainIMG and appends to the history. Picked or photographed
 * images go through onActivityResult into importImg, which resizes them and restarts the history
 * from them. The current image can be saved to public storage or shared, and a background flag
 * blocks menu actions and lets onStop cancel running work.
 */
package fr.ralvilia.imageprocessing;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import fr.ralvilia.imageprocessing.core.Image;
import fr.ralvilia.imageprocessing.fragments.HistoryFragment;
import fr.ralvilia.imageprocessing.fragments.ImageFragment;
import fr.ralvilia.imageprocessing.fragments.InformationFragment;
import fr.ralvilia.imageprocessing.utils.AlgorithmLauncher;
import fr.ralvilia.imageprocessing.utils.History;
import fr.ralvilia.imageprocessing.utils.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * While true, onOptionsItemSelected refuses menu actions and onStop cancels backgroundTask;
     * this class only ever clears it.
     */
    public static boolean PROCESS_ON_BACKGROUND = false;
    /**
     * Must be non-null whenever PROCESS_ON_BACKGROUND is true, because onStop calls cancel on it
     * without a null check.
     */
    public static AlgorithmLauncher backgroundTask = null;
    private ProgressBar loader;

    public ProgressBar getLoader() {return loader;}
    /**
     * Static, and replaced by a new instance on every onCreate; getRenderScriptState reads it, so
     * it is null until the first onCreate runs.
     */
    private static Settings settings;
    public static boolean getRenderScriptState(){ return settings.isRenderScriptState(); }


    /**
     * Static so that it outlives a recreated activity; onCreate rebuilds it and mainIMG only when
     * it is null.
     */
    public static History history;
    public static Image mainIMG;


    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static so the static methods launchAlgorithm and informImageRecovering can reach them;
     * tabLayoutSetup reassigns all three on each creation.
     */
    private static Fragment imgFrag, histFrag, infoFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tabs are set up before anything calls updateFragment on the fragment fields.
        tabLayoutSetup();
        drawerLayoutSetup();
        askForPermission();
        // Created after drawerLayoutSetup, which is fine because the RenderScript switch reads
        // settings only when the user toggles it.
        settings = new Settings();
        loader = (ProgressBar) findViewById(R.id.loader);

        // A recreated activity gets back the camera's file, and keeps the static image and history.
        if(savedInstanceState != null)
        {
            photoPath = savedInstanceState.getString("photoPath");
            photoURI = savedInstanceState.getParcelable("photoURI");
            // After a killed process the statics are null again, so the code falls through and
            // rebuilds the default image even though a saved state exists.
            if(history != null)
                return;
        }

        // Initial image
        Bitmap initialMainBmp = BitmapFactory.decodeResource(getResources(), R.drawable.lenna);
        mainIMG = new Image(initialMainBmp);

        // History management settings
            // With local colortype copies
        Image initialImage = new Image(initialMainBmp.copy(initialMainBmp.getConfig(), true), mainIMG.getColorType());
        // The history's origin is built from a separate mutable copy of the bitmap, reusing the
        // colour type mainIMG reports.
        history = new History(initialImage);
    }




    // =========================================================================================
    //                          The activity lifecycle callback
    // =========================================================================================

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The camera app runs in front of this activity, which may be destroyed meanwhile;
        // onActivityResult needs these values to find the captured photo.
        outState.putString("photoPath", photoPath);
        outState.putParcelable("photoURI", photoURI);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(PROCESS_ON_BACKGROUND) // If onStop and still processing...
        {
            // The flag is cleared and the loader hidden first, so menu actions work again once the
            // task is cancelled.
            PROCESS_ON_BACKGROUND = false;
            loader.setVisibility(View.GONE);
            backgroundTask.cancel(true);
        }
    }





    // =========================================================================================
    //                          Layout management, tab switching, etc
    // =========================================================================================

    private void tabLayoutSetup()
    {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Fragments management
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        imgFrag = new ImageFragment();
        adapter.addFrag( imgFrag);
        histFrag = new HistoryFragment();
        adapter.addFrag( histFrag);
        infoFrag = new InformationFragment();
        adapter.addFrag(infoFrag );
        // Pages follow addFrag order: 0 image, 1 history, 2 information.
        viewPager.setAdapter(adapter);
        // A recreated activity shows the fragments restored under the adapter's tags, so the
        // fields take the ones that the adapter hands out.
        adapter.startUpdate(viewPager);
        imgFrag = (Fragment) adapter.instantiateItem(viewPager, 0);
        histFrag = (Fragment) adapter.instantiateItem(viewPager, 1);
        infoFrag = (Fragment) adapter.instantiateItem(viewPager, 2);
        adapter.finishUpdate(viewPager);
        // With three pages, a limit of 3 keeps every page loaded, so the fragments the static
        // fields point at are not torn down when off screen.
        viewPager.setOffscreenPageLimit(3);
        // Tabs have empty titles from addFrag, so these icons are all they show; the indexes must
        // follow the addFrag order.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_tab_img);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_tab_hist);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_tab_info);
    }


    private void drawerLayoutSetup()
    {
        DrawerLayout  drawer =  (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.open_dmenu, R.string.close_dmenu)
        { };
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_drawer);
        navigationView.setNavigationItemSelectedListener(this);

        SwitchCompat switchRS = new SwitchCompat(this);
        navigationView.getMenu().findItem(R.id.dmenu_rs).setActionView(switchRS);
        // Checked before the listener is attached, so no toast fires during setup, and the call
        // runs while settings is not yet created.
        switchRS.setChecked(true);
        switchRS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The switch state is stored in settings, which getRenderScriptState returns to
                // callers.
                settings.setRenderScriptState(isChecked);
                Toast.makeText(getBaseContext(), getString(R.string.renderscript) + " : "+ ((isChecked) ? MainActivity.this.getString(R.string.enabled):MainActivity.this.getString(R.string.disabled)), Toast.LENGTH_SHORT).show();
            }
        });
    }



    /*=================================================*/
    /*==================  Algorithms  =================*/
    /*=================================================*/

    // Replaces the main image with an algorithm result and records it in the history
    public static void launchAlgorithm(Bitmap bmp, String algorithm, Image.ColorType colorType)
    {
        // A null colour type leaves the choice to the one-argument Image constructor.
        if(colorType == null)
            mainIMG = new Image(bmp);
        else
            mainIMG = new Image(bmp, colorType);
        // Recorded after mainIMG is replaced; only the history and information tabs are refreshed
        // here, not the image tab.
        history.add(algorithm);

        ((HistoryFragment)histFrag).updateFragment();
        ((InformationFragment)infoFrag).updateFragment();
    }

    /*=================================================*/
    /*=============  Importations/Exportation  ========*/
    /*=================================================*/

    private static final String ACTION_OPEN_DOCUMENT = "android.intent.action.OPEN_DOCUMENT";

    /**
     * Request codes that onActivityResult compares against to tell a camera result from a document
     * pick.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int READ_REQUEST_CODE = 42;
    private static final int ASK_FOR_PERMISSION = 4;
    /**
     * On API 24 and above the captured file is found through photoPath; below that, through the
     * photoURI field.
     */
    String photoPath;
    Uri photoURI;

    private void importImg(Bitmap bmp)
    {
        // Imports are scaled down to the workable size from settings before becoming the main
        // image.
        Bitmap resizedBmp = resize(bmp, settings.getWorkableResize_Size());
        mainIMG = new Image(resizedBmp);
        // Restarts the history from the imported image, giving it its own mutable bitmap copy.
        history.considerNewOrigin (new Image(resizedBmp.copy(resizedBmp.getConfig(), true), mainIMG.getColorType()));
        ((ImageFragment)imgFrag).updateFragment();
        ((HistoryFragment)histFrag).updateFragment();
        ((InformationFragment)infoFrag).updateFragment();
    }


    // Refreshes the information and image tabs after the main image was recovered
    public static void informImageRecovering()
    {
        ((InformationFragment)infoFrag).updateFragment();
        ((ImageFragment)imgFrag).updateFragment();
    }
    /*=================================================*/
    /*================  Navigation Drawer  ============*/
    /*=================================================*/


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Every item, known or not, returns true, so the selection always counts as handled.
        switch (item.getItemId())
        {
            case R.id.dmenu_format:
                formatDialogManagement();
                break;
            case R.id.dmenu_resize:
                resizeDialogManagement();
                break;
            case R.id.dmenu_share:
                shareManagement();
                break;
        }
        return true;
    }


    /*=================================================*/
    /*===================  Main Menu  =================*/
    /*=================================================*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The drawer toggle is checked first, so the home button still opens the drawer while work
        // is running.
        if(drawerToggle.onOptionsItemSelected(item))
            return true;

        if(PROCESS_ON_BACKGROUND)
        {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.wait_treatment), Toast.LENGTH_SHORT).show();
            return true;
        }


        String message;
        int id = item.getItemId();

        switch(id)
        {
            case R.id.menu_gallerySelection:
                Intent i = new Intent(ACTION_OPEN_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, READ_REQUEST_CODE);
                break;
            case R.id.menu_cameraSelection:
                dispatchTakePictureIntent();
                break;
            case R.id.menu_save:
                // Without a bitmap nothing is saved and the item is passed on to the superclass.
                if(mainIMG.getBmp()==null)
                    return super.onOptionsItemSelected(item);

                message = null;
                // saveImage returns the file name, or null on failure; an IOException also leaves
                // null, giving the error toast.
                try{ message = saveImage(mainIMG.getBmp());}
                catch(IOException e) {e.printStackTrace();}


                Toast.makeText(this,(message!=null)? getString(R.string.save_as)+message : getString(R.string.save_err) , Toast.LENGTH_LONG).show();
                break;
        }
       return super.onOptionsItemSelected(item);
    }

    private void dispatchTakePictureIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app able to take pictures the menu item does nothing.
        if(takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            File photoFile = null;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            { // File URIs can't be exposed here, so a FileProvider URI is used
                try
                {
                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // createTempFile inserts random digits between prefix and suffix, so repeated
                    // captures get different names.
                    photoFile = File.createTempFile("Capture_", ".jpg", storageDir);
                    photoPath = photoFile.getAbsolutePath();
                }
                catch(IOException e){e.printStackTrace();}

                if(photoFile != null)
                {
                    // FileProvider needs a provider declared with this authority; this local
                    // variable shadows the photoURI field, which stays unchanged on this branch.
                    Uri photoURI = FileProvider.getUriForFile(this, "fr.ralvilia.imageprocessing", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                }
            }
            else
            {
                try
                {
                    String filePath = Environment.getExternalStorageDirectory().toString() + "/IP_OUT";
                    File storageDir = new File(filePath);
                    // The mkdirs result is ignored; if the folder is missing, createTempFile
                    // throws, photoFile stays null and no camera is launched.
                    storageDir.mkdirs();
                    photoFile = File.createTempFile("Capture_", ".jpg", storageDir);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }

                if(photoFile != null)
                {
                    photoURI = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                }
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // Cancelled or failed results are ignored and the current image stays.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == READ_REQUEST_CODE)
            {
                Uri imgURI = resultData.getData();
                try
                {
                    // Reads the picked document through the content resolver; a read failure is
                    // only logged.
                    Bitmap imgBmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imgURI);
                    importImg(imgBmp);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            else if(requestCode == CAMERA_REQUEST)
            {
                Bitmap bitmap=null;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                {
                    // decodeFile returns null for a missing or unreadable file, which the null
                    // check below turns into no import.
                    bitmap = BitmapFactory.decodeFile(photoPath, (new BitmapFactory.Options()));
                }
                else
                {
                    try
                    {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoURI);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if(bitmap != null)
                    importImg(bitmap);
            }
        }
    }


    private void shareManagement()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap bmp = mainIMG.getBmp();
        bmp.compress(settings.getWorkableFormat_Type(), settings.getWorkableFormat_Compression(), bytes);

        // insertImage writes the bitmap into the shared media store and returns a content URI
        // string for it.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "Title", null);
        // Null when the media store refused the image, so there is nothing to send.
        if(path == null)
        {
            Toast.makeText(this, getString(R.string.save_err), Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = Uri.parse(path);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type follows the export format: PNG gives image/png, any other format
        // image/jpeg.
        if (settings.getExportFormat() == Settings.Format.PNG)
            shareIntent.setType("image/png");
        else
            shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_to)));

    }

    /**
     * Saves into Pictures/IP_OUT under a timestamp name and returns that name, or null if the
     * folder or compression fails.
     */
    private String saveImage(Bitmap bmp) throws IOException
    {
        String FILE_EXTENSION;
        if(settings.getExportFormat() == Settings.Format.PNG)
            FILE_EXTENSION = ".png";
        else
            FILE_EXTENSION = ".jpg";


        // Makes a specific filename and path to save image, then, saves it.
        String time_id =  new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.FRANCE).format(new Date());
        // The pattern gives year-month-day_hour-minute-second_millis, so saves within the same
        // second still get distinct names.
        String filename = time_id+FILE_EXTENSION;
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator+"IP_OUT";
        Log.d("SAVE_DEBUG!!!!!!!!!","path="+path);
        File dir = new File(path);
        // mkdir creates only the last folder, so this depends on the public Pictures directory
        // already existing.
        if(dir.exists()|| dir.mkdir())
        {
            Log.d("SAVE_DEBUG!!!!!!!!!","dir.exists()="+dir.exists());
            // try-with-resources closes the stream on every path, including when compress throws.
            try (FileOutputStream out = new FileOutputStream(new File(path, filename))) {
                boolean success = bmp.compress(settings.getWorkableFormat_Type(), settings.getWorkableFormat_Compression(), out);
                if(success)
                    MediaScannerConnection.scanFile(this, new String[]{(new File(path, filename)).toString()}, null, null);
                return success? filename : null;
            }
        }
        return null;
    }



    /**
     * Scales the bitmap so its longer side equals newSize, keeping the aspect ratio; -1 or an
     * already small enough image returns the same bitmap.
     */
    public static Bitmap resize(Bitmap bmp, int newSize)
    {
        int actualSize = Math.max(bmp.getWidth(), bmp.getHeight());

        if(newSize == -1 || actualSize <= newSize)
            return bmp;
        // For example 1024x512 with newSize 512: min(0.5, 1.0) = 0.5, giving 512x256.
        float scaleFactor = Math.min(( ((float) newSize) / bmp.getWidth()), ((float) newSize) / bmp.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
    private void askForPermission()
    {
        // Runtime permission requests exist only from API 23; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            // True unless both storage writing and the camera are granted; if either is missing,
            // both are requested together.
            boolean NEED_PERMISSION = !(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                );

            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            if (NEED_PERMISSION)
            {
                requestPermissions(permission, ASK_FOR_PERMISSION);
            }
        }
    }

    /**
     * Pager adapter whose positions are list indexes; titles are empty strings so the tabs rely on
     * icons.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        private void addFrag(Fragment fragment)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add("");
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
            // the position yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }

    }


    /**
     * Shows the resize choices with the current setting checked; the choice is stored only on
     * validate, so the item order in the array resource must match the integers Resize.valueOf
     * accepts.
     */
    private void resizeDialogManagement()
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setSingleChoiceItems(R.array.settings_resize, settings.getImportResize().getValue(), null)
                .setPositiveButton(R.string.validate, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        int selectedPosition = ((android.support.v7.app.AlertDialog)dialog).getListView().getCheckedItemPosition();
                        // Reads the checked row at validation time, since no item listener records
                        // choices as they are tapped.
                        settings.setImportResize(Settings.Resize.valueOf(selectedPosition));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same pattern as the resize dialog, for the export format: the array order must match the
     * integers Format.valueOf accepts.
     */
    private void formatDialogManagement()
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setSingleChoiceItems(R.array.settings_format, settings.getExportFormat().getValue(), null)
            .setPositiveButton(R.string.validate, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    int selectedPosition = ((android.support.v7.app.AlertDialog)dialog).getListView().getCheckedItemPosition();
                    settings.setExportFormat(Settings.Format.valueOf(selectedPosition));
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            })
            .show();
    }








}
