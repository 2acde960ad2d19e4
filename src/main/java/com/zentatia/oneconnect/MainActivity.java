/*
 * Main screen that hosts one content frame, a six-tab bottom bar, a navigation drawer and a
 * toolbar whose widgets are shown or hidden per screen. onCreate binds the views, starts an
 * asynchronous profile request, wires the drawer toggle and posts mPendingRunnable, which picks
 * the first fragment from the launching intent's extras. Each tab tap recolors the bar through one
 * of the setX methods and replaces the frame with that tab's fragment, adding it to the back
 * stack, and onBackPressed pops that stack and restores the toolbar widgets. Results from post
 * detail and comment screens are written into the feed's static list, and the logout methods clear
 * SharedPrefs and return to LoginActivity.
 */
package com.zentatia.oneconnect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatia.oneconnect.Adapters.DrawerAdapter;
import com.zentatia.oneconnect.Adapters.FeedAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Fragments.E_Bill_Fragement;
import com.zentatia.oneconnect.Fragments.E_Shopes_Fragement;
import com.zentatia.oneconnect.Fragments.FeedFragment;
import com.zentatia.oneconnect.Fragments.Offer_Fragment;
import com.zentatia.oneconnect.Fragments.PagesFragment;
import com.zentatia.oneconnect.Fragments.ProfileFragment;
import com.zentatia.oneconnect.Fragments.Q_A_Fragment;
import com.zentatia.oneconnect.Helpers.PermissionCheck;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class MainActivity extends AppCompatActivity {


    /**
     * Bottom-bar labels; the setX methods color exactly one of them colorPrimary and the other
     * five gray.
     */
    TextView txt_bill, txt_home,
            txt_page, txt_shop, txt_qna, txt_offer;
    /**
     * Static, so any class can reach these through MainActivity, and each new instance's onCreate
     * overwrites them with its own views.
     */
    public static TextView tvCategory, tvName, txt_app_name;

    public static Spinner spLanguage;
    Toolbar toolbar;
    LinearLayout layoutLang, layoutProfile;
    public static LinearLayout layoutRef;
    AppBarLayout appbar;
    ActionBarDrawerToggle toggle;
    @SuppressLint("StaticFieldLeak")
    public static DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Bottom-bar icons, plus ic_ref, whose visibility the tab handlers and onBackPressed switch
     * along with the toolbar.
     */
    ImageView img_home, img_page, img_shop, img_qna, img_offer, img_bill, ic_ref;
    /**
     * Launching intent, set in onCreate before mPendingRunnable is posted; the runnable reads it
     * to choose the start fragment.
     */
    Intent fragintent;
    /**
     * Post_Id comes from the launching intent and is handed to the start FeedFragment; share_link
     * holds the last URL returned by the share service.
     */
    String Post_Id, share_link;
    public static ImageView img_share_node, ivProfile;
    /**
     * Drawer list; it has no adapter until fetchUser receives a profile with Status "1".
     */
    public static RecyclerView mRecyclerView;
    Drawable drawable;
    /**
     * Passed as the fragment tag by most tab transactions; the e-shop transactions add no tag.
     */
    public static String CURRENT_TAG = "";
    private static final String TAG_HOME = "";
    /**
     * Created in onCreate and used only to defer mPendingRunnable to a later pass of the main
     * loop.
     */
    private Handler mHandler;
    // Opens the start fragment depending on the extras of the launching intent
    Runnable mPendingRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the presence of the key matters, not its value; this branch sets the same
            // toolbar state as the e-shop tab but leaves the bottom bar on its initial home
            // highlight.
            if (fragintent.hasExtra("Data")) {
                E_Shopes_Fragement fragement = new E_Shopes_Fragement();
                toolbar.setVisibility(View.GONE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_back_icon);
                txt_app_name.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                img_share_node.setVisibility(View.GONE);
                ic_ref.setVisibility(View.GONE);
                // commitAllowingStateLoss does not throw if the activity state has already been
                // saved, while the plain commit used in the other two branches would.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragement);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            } else if (fragintent.hasExtra("Data1")) {
                Fragment fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("Post_Id", Post_Id);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                Fragment fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("Post_Id", Post_Id);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        }
    };
    /**
     * The only request code onRequestPermissionsResult reacts to.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; DETAILS results can
     * chain into a COMMENTS request.
     */
    public static int COMMENTS = 1001, DETAILS = 1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler = new Handler();

        appbar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        fragintent = getIntent();

        // LOLLIPOP_MR1 is API 22, so the runtime permission check runs only on API 23 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            new PermissionCheck(this);
        }

        Post_Id = getIntent().getStringExtra("Post_Id");
        // The request is asynchronous, so its callback runs after the view lookups below even
        // though it is started first; it fills tvName, ivProfile, tvCategory and the drawer list.
        fetchUser();
        ic_ref = (ImageView) findViewById(R.id.ic_ref);
        spLanguage = (Spinner) findViewById(R.id.spLanguage);
        layoutLang = (LinearLayout) findViewById(R.id.layoutLang);
        layoutRef = (LinearLayout) findViewById(R.id.layoutRef);
        layoutProfile = (LinearLayout) findViewById(R.id.layoutProfile);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        img_share_node = (ImageView) findViewById(R.id.img_share_node);
        txt_app_name = (TextView) findViewById(R.id.txt_app_name);
        mRecyclerView = (RecyclerView) findViewById(R.id.rvDrawer);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvName = (TextView) findViewById(R.id.tvName);

        // tvName gets text from fetchUser but nothing in this class makes it visible again.
        tvName.setVisibility(View.GONE);
        img_share_node.setVisibility(View.GONE);

        tvCategory.setVisibility(View.GONE);
        // The drawer list is sized by its layout rather than by its items, and it does not scroll
        // on its own so the enclosing drawer scrolls instead.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        img_share_node.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category id and name come from SharedPrefs, which fetchUser refreshes; a tap
                // before that response arrives uses whatever values were stored earlier.
                String url = "oneconnect://links.example/nodes?category_id=" + new SharedPrefs(MainActivity.this).getCat_Id() + "&category_name=" + new SharedPrefs(MainActivity.this).getCat_Name() + "";
                generateShareLink(url);
            }
        });

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button and receives the drawer's
        // slide and open/close events.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toggle.setHomeAsUpIndicator(drawable);
        // With the drawer indicator disabled, the toolbar shows the ic_menu icon set above and
        // taps on it go to the listener registered below instead of the toggle's own handling.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is partly open, so a tap during
                // the slide animation closes it.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        if (mPendingRunnable != null) {
            // Posting instead of running inline defers the fragment transaction until onCreate has
            // returned, by which time setUpBottomView has bound the bar views.
            mHandler.post(mPendingRunnable);
        }

        // The whole language row forwards taps to the spinner so it opens its dropdown.
        layoutLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spLanguage.performClick();
            }
        });
        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        // The token returned here is discarded; fetchUser has already requested one for its
        // Device_Key parameter.
        generateFireBase();
        setUpBottomView();

    }

    /**
     * Binds the six bottom-bar items and gives each a click handler that runs the same steps:
     * highlight its tab, build a new fragment, set the toolbar widgets, then replace R.id.frame
     * with a fade and add the change to the back stack. Every tap creates a fresh fragment and
     * adds a back-stack entry, even when that tab is already selected.
     */
    public void setUpBottomView() {
        LinearLayout linearHome = (LinearLayout) findViewById(R.id.linear_home);
        img_home = (ImageView) findViewById(R.id.img_home);
        txt_home = (TextView) findViewById(R.id.txt_home);
        LinearLayout linear_pages = (LinearLayout) findViewById(R.id.linear_pages);
        img_page = (ImageView) findViewById(R.id.img_page);
        txt_page = (TextView) findViewById(R.id.txt_page);
        LinearLayout linear_eshop = (LinearLayout) findViewById(R.id.linear_eshop);
        img_shop = (ImageView) findViewById(R.id.img_shop);
        txt_shop = (TextView) findViewById(R.id.txt_shop);
        LinearLayout linear_qna = (LinearLayout) findViewById(R.id.linear_qna);
        img_qna = (ImageView) findViewById(R.id.img_qna);
        txt_qna = (TextView) findViewById(R.id.txt_qna);
        LinearLayout linear_offer = (LinearLayout) findViewById(R.id.linear_offer);
        img_offer = (ImageView) findViewById(R.id.img_offer);
        txt_offer = (TextView) findViewById(R.id.txt_offer);
        LinearLayout linear_bill = (LinearLayout) findViewById(R.id.linear_bill);
        img_bill = (ImageView) findViewById(R.id.img_bill);
        txt_bill = (TextView) findViewById(R.id.txt_bill);

        // The initial highlight is on home, matching the feed fragment that mPendingRunnable
        // normally opens.
        txt_home.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_home.setImageResource(R.drawable.ic_color_home);
        linearHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setHome();

                Fragment fragment = new FeedFragment();

                // Home shows the toolbar and ic_ref but leaves txt_app_name, tvCategory and
                // img_share_node as the previous screen left them.
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_menu);
                ic_ref.setVisibility(View.VISIBLE);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment, CURRENT_TAG);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
        linear_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setPage();

                PagesFragment fragment = new PagesFragment();
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_menu);
                txt_app_name.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                img_share_node.setVisibility(View.GONE);
                ic_ref.setVisibility(View.GONE);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment, CURRENT_TAG);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

            }
        });
        linear_eshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setEshop();

                E_Shopes_Fragement fragement = new E_Shopes_Fragement();
                // E-shop hides the whole toolbar; onBackPressed hides it again whenever an
                // E_Shopes_Fragement is on top.
                toolbar.setVisibility(View.GONE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_back_icon);
                txt_app_name.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                img_share_node.setVisibility(View.GONE);
                ic_ref.setVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragement);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
        linear_qna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setQ_A();

                Q_A_Fragment fragment = new Q_A_Fragment();
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_menu);
                txt_app_name.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                img_share_node.setVisibility(View.GONE);
                ic_ref.setVisibility(View.GONE);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment, CURRENT_TAG);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
        linear_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setOffer();

                Offer_Fragment fragment = new Offer_Fragment();
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_menu);
                txt_app_name.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                img_share_node.setVisibility(View.GONE);
                ic_ref.setVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment, CURRENT_TAG);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
        linear_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setE_BIll();

                E_Bill_Fragement fragement = new E_Bill_Fragement();
                // E-Bill sets a title but does not touch the toolbar's visibility, so the toolbar
                // stays hidden if the e-shop tab hid it last.
                toolbar.setTitle("E-Billboards");
                toolbar.setTitleTextColor(Color.WHITE);
                txt_app_name.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                img_share_node.setVisibility(View.GONE);
                ic_ref.setVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragement, CURRENT_TAG);
                transaction.addToBackStack(null);
                // Plain commit throws IllegalStateException if this runs after the activity state
                // has been saved, unlike the commitAllowingStateLoss used by the other tabs.
                transaction.commit();
            }
        });
    }

    /**
     * Posts the deep link built by the share button to the share service and, on a reply such as
     * {"Url": ...}, opens a system share chooser whose text names the stored category and ends
     * with the returned URL.
     */
    public void generateShareLink(final String url) {
        Ion.with(MainActivity.this)
                .load("POST", Services.SHARE_LINK)
                .setMultipartParameter("AccessKey", Services.Accesskey)
                .setMultipartParameter("Url", url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, final String result) {

                        System.out.println("my response " + result);
                        System.out.println("my exception " + e);
                        // A network failure or an empty body only shows a toast; nothing is
                        // retried.
                        if (e != null || result == null) {
                            Toast.makeText(MainActivity.this, "Something wrong try again ...", Toast.LENGTH_LONG).show();
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            System.out.println("hello link " + jsonObject.getString("Url"));

                            // Stored on the instance so the message below uses the latest returned
                            // URL; getString throws JSONException when the Url key is absent,
                            // which skips the share entirely.
                            share_link = jsonObject.getString("Url");


                            try {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "One Connect");
                                // The category name is read from SharedPrefs twice, once for each
                                // place it appears in the message.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "you are being invited to join our neighborhood forum " + new SharedPrefs(MainActivity.this).getCat_Name() + " on One Connect App. Join this forum for latest news and updates of " + new SharedPrefs(MainActivity.this).getCat_Name() + " !" + "\n" + share_link);

                                startActivity(Intent.createChooser(sendIntent, "Share Link"));

                            } catch (Exception ex) {
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the messaging token from FirebaseInstanceId for the default app, initializing
     * FirebaseApp with the application context first; if any step throws, the stack trace is
     * printed and the empty string set at the start is returned.
     */
    public String generateFireBase() {
        String refreshedToken = "";
        try {
            refreshedToken = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getApplicationContext())).getToken();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return refreshedToken;
    }

    /**
     * Requests the signed-in user's profile, sending the stored User_Id and the messaging token as
     * Device_Key, then fills the drawer header and category line and saves page, name, image and
     * category values to SharedPrefs for other screens.
     */
    public void fetchUser() {
        Ion.with(MainActivity.this)
                .load("POST", Services.SHOW_PROFILE)
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("Device_Key", generateFireBase())
                .setMultipartParameter("User_Id", new SharedPrefs(MainActivity.this).getUserId())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, final String result) {
                        // Every failure in the callback, including an unparsable body or a missing
                        // key, lands in the catch below, which only prints it, so the header keeps
                        // its layout defaults and the drawer list stays without an adapter.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("Status");
                            // Any status other than "1" is ignored without feedback.
                            if (status.equals("1")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("User_Data");
                                String First_Name = jsonObject1.getString("First_Name");
                                String Last_Name = jsonObject1.getString("Last_Name");
                                String User_Image = jsonObject1.getString("User_Image");
                                String Category_Id = jsonObject1.getString("Category_Id");
                                String Category_Name = jsonObject1.getString("Category_Name");
                                String Parent_Category_Name = jsonObject1.getString("Parent_Category_Name");
                                String Category_Code = jsonObject1.getString("Category_Code");
                                String Type = jsonObject1.getString("Type");
                                String Page_Id = jsonObject1.getString("Page_Id");

                                new SharedPrefs(MainActivity.this).setPG_ID(Page_Id);
                                // kept for the author of the comments this user adds
                                new SharedPrefs(MainActivity.this).set("First_Name", First_Name);
                                new SharedPrefs(MainActivity.this).set("Last_Name", Last_Name);
                                new SharedPrefs(MainActivity.this).set("User_Image", User_Image);

                                // The app name is used only when both names are empty; with "Ann"
                                // and "" the header shows "Ann " with a trailing space.
                                if (First_Name.isEmpty() && Last_Name.isEmpty()) {
                                    tvName.setText(getResources().getString(R.string.app_name));

                                } else {
                                    tvName.setText(First_Name + " " + Last_Name);
                                }
                                // Spaces in the file name are escaped for the URL, so "my pic.jpg"
                                // becomes "my%20pic.jpg"; the one_connect_1 drawable is shown as a
                                // thumbnail until the real image loads.
                                Glide.with(MainActivity.this)
                                        .load(Services.USER_IMAGE + User_Image.replaceAll(" ", "%20"))
                                        .thumbnail(Glide.with(MainActivity.this).load(R.drawable.one_connect_1))
                                        .into(ivProfile);

                                // With parent "City", category "Block A" and code "B1", the line
                                // reads "City -> Block A - B1".
                                tvCategory.setText(Parent_Category_Name + " -> " + Category_Name + " - " + Category_Code);
                                // Cat_Id is always the user's own category, while Cat_Name below
                                // depends on Type.
                                new SharedPrefs(MainActivity.this).setCat_Id(Category_Id);

                                DrawerAdapter drawerAdapter;
                                // For Type "Node" the drawer and the stored name use the category
                                // itself; for any other type they use the parent, so a user in
                                // "Block A" under "City" with Type "Area" gets "City".
                                if (Type.equals("Node")) {
                                    drawerAdapter = new DrawerAdapter(MainActivity.this, Category_Name);
                                    new SharedPrefs(MainActivity.this).setCat_Name(Category_Name);
                                } else {
                                    drawerAdapter = new DrawerAdapter(MainActivity.this, Parent_Category_Name);
                                    new SharedPrefs(MainActivity.this).setCat_Name(Parent_Category_Name);
                                }

                                mRecyclerView.setAdapter(drawerAdapter);


                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Each of the six setX methods below sets all six tabs: the named tab gets its color icon and
     * colorPrimary label and the rest get gray icons and labels, so calling one fully replaces the
     * previous highlight.
     */
    public void setHome() {
        img_home.setImageResource(R.drawable.ic_color_home);
        txt_home.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_page.setImageResource(R.drawable.ic_grey_pages);
        txt_page.setTextColor(getResources().getColor(R.color.gray));
        img_shop.setImageResource(R.drawable.ic_grey_eshop);
        txt_shop.setTextColor(getResources().getColor(R.color.gray));
        img_qna.setImageResource(R.drawable.ic_grey_qna);
        txt_qna.setTextColor(getResources().getColor(R.color.gray));
        img_offer.setImageResource(R.drawable.ic_grey_offer);
        txt_offer.setTextColor(getResources().getColor(R.color.gray));
        img_bill.setImageResource(R.drawable.ic_grey_ebill);
        txt_bill.setTextColor(getResources().getColor(R.color.gray));
    }

    public void setPage() {
        img_home.setImageResource(R.drawable.ic_grey_home);
        txt_home.setTextColor(getResources().getColor(R.color.gray));
        img_page.setImageResource(R.drawable.ic_color_page);
        txt_page.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_shop.setImageResource(R.drawable.ic_grey_eshop);
        txt_shop.setTextColor(getResources().getColor(R.color.gray));
        img_qna.setImageResource(R.drawable.ic_grey_qna);
        txt_qna.setTextColor(getResources().getColor(R.color.gray));
        img_offer.setImageResource(R.drawable.ic_grey_offer);
        txt_offer.setTextColor(getResources().getColor(R.color.gray));
        img_bill.setImageResource(R.drawable.ic_grey_ebill);
        txt_bill.setTextColor(getResources().getColor(R.color.gray));
    }

    public void setEshop() {
        img_home.setImageResource(R.drawable.ic_grey_home);
        txt_home.setTextColor(getResources().getColor(R.color.gray));
        img_page.setImageResource(R.drawable.ic_grey_pages);
        txt_page.setTextColor(getResources().getColor(R.color.gray));
        img_shop.setImageResource(R.drawable.ic_color_shop);
        txt_shop.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_qna.setImageResource(R.drawable.ic_grey_qna);
        txt_qna.setTextColor(getResources().getColor(R.color.gray));
        img_offer.setImageResource(R.drawable.ic_grey_offer);
        txt_offer.setTextColor(getResources().getColor(R.color.gray));
        img_bill.setImageResource(R.drawable.ic_grey_ebill);
        txt_bill.setTextColor(getResources().getColor(R.color.gray));
    }

    public void setQ_A() {
        img_home.setImageResource(R.drawable.ic_grey_home);
        txt_home.setTextColor(getResources().getColor(R.color.gray));
        img_page.setImageResource(R.drawable.ic_grey_pages);
        txt_page.setTextColor(getResources().getColor(R.color.gray));
        img_shop.setImageResource(R.drawable.ic_grey_eshop);
        txt_shop.setTextColor(getResources().getColor(R.color.gray));
        img_qna.setImageResource(R.drawable.ic_color_qna);
        txt_qna.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_offer.setImageResource(R.drawable.ic_grey_offer);
        txt_offer.setTextColor(getResources().getColor(R.color.gray));
        img_bill.setImageResource(R.drawable.ic_grey_ebill);
        txt_bill.setTextColor(getResources().getColor(R.color.gray));
    }

    public void setOffer() {
        img_home.setImageResource(R.drawable.ic_grey_home);
        txt_home.setTextColor(getResources().getColor(R.color.gray));
        img_page.setImageResource(R.drawable.ic_grey_pages);
        txt_page.setTextColor(getResources().getColor(R.color.gray));
        img_shop.setImageResource(R.drawable.ic_grey_eshop);
        txt_shop.setTextColor(getResources().getColor(R.color.gray));
        img_qna.setImageResource(R.drawable.ic_grey_qna);
        txt_qna.setTextColor(getResources().getColor(R.color.gray));
        img_offer.setImageResource(R.drawable.ic_color_offer);
        txt_offer.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_bill.setImageResource(R.drawable.ic_grey_ebill);
        txt_bill.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * E-Bill variant of the same six-tab recoloring.
     */
    public void setE_BIll() {
        img_home.setImageResource(R.drawable.ic_grey_home);
        txt_home.setTextColor(getResources().getColor(R.color.gray));
        img_page.setImageResource(R.drawable.ic_grey_pages);
        txt_page.setTextColor(getResources().getColor(R.color.gray));
        img_shop.setImageResource(R.drawable.ic_grey_eshop);
        txt_shop.setTextColor(getResources().getColor(R.color.gray));
        img_qna.setImageResource(R.drawable.ic_grey_qna);
        txt_qna.setTextColor(getResources().getColor(R.color.gray));
        img_offer.setImageResource(R.drawable.ic_grey_offer);
        txt_offer.setTextColor(getResources().getColor(R.color.gray));
        img_bill.setImageResource(R.drawable.ic_color_bill);
        txt_bill.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Opens the profile screen in the content frame, using the fragment class name as the
     * back-stack entry name, then closes the drawer.
     */
    public void openProfile() {
        Fragment frag = new ProfileFragment();
        FragmentManager fragManager = getSupportFragmentManager();
        // commit throws IllegalStateException after the activity state is saved; the retry builds
        // a new transaction with commitAllowingStateLoss so the profile still opens.
        try {
            fragManager.beginTransaction()
                    .replace(R.id.frame, frag).addToBackStack(frag.getClass().getName()).commit();
        } catch (Exception e) {
            fragManager.beginTransaction()
                    .replace(R.id.frame, frag).addToBackStack(frag.getClass().getName()).commitAllowingStateLoss();
        }


        // The drawer is closed after the transaction is queued, since the profile row lives in the
        // drawer.
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the first back press, so nothing is popped until it is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The start fragment is itself added to the back stack, so the count reaches zero only
            // after that entry has been popped; only then does back ask to exit.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

                showConfirmPopup();

            } else if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof E_Shopes_Fragement) {
                toolbar.setVisibility(View.GONE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_back_icon);
                txt_app_name.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                img_share_node.setVisibility(View.GONE);
                ic_ref.setVisibility(View.GONE);
                // popBackStack is asynchronous, so the toolbar changes above are applied before
                // the fragment actually changes.
                getSupportFragmentManager().popBackStack();
            } else {
                // Every other screen restores the full toolbar, including the app name, category
                // line, share and ic_ref icons, and leaves the back icon as navigation icon.
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.drawable.ic_back_icon);
                txt_app_name.setVisibility(View.VISIBLE);
                tvCategory.setVisibility(View.VISIBLE);
                img_share_node.setVisibility(View.VISIBLE);
                ic_ref.setVisibility(View.VISIBLE);

                getSupportFragmentManager().popBackStack();
            }

        }

    }

    @SuppressLint("SetTextI18n")
    public void showConfirmPopup() {
        final Dialog pwindo = new Dialog(MainActivity.this);
        pwindo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside touches do not dismiss it; only the two
        // buttons do.
        pwindo.setCancelable(false);
        pwindo.setContentView(R.layout.popup_confirm_alert);
        TextView tvNo, tvYes, tvPop;
        tvNo = (TextView) pwindo.findViewById(R.id.tvNo);
        tvYes = (TextView) pwindo.findViewById(R.id.tvYes);
        tvPop = (TextView) pwindo.findViewById(R.id.tvPop);
        tvPop.setText("do u want exit One Connect ? ");

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwindo.dismiss();
                finish();

            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwindo.dismiss();
            }
        });

        pwindo.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(MainActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with RESULT_CANCELED or any other code leave the list unchanged.
        if (requestCode == COMMENTS) {
            if (resultCode == RESULT_OK) {

                String comments = data.getStringExtra("Comments_Count");
                String views = data.getStringExtra("View_Count");
                // A missing position falls back to 0, which updates the first feed item.
                int pos = data.getIntExtra("position", 0);
                android.util.Log.e("pos", pos + comments);
                // FeedAdapter.dataList and FeedFragment.mAdapter are static, so this works only
                // while they hold the feed that launched the child screen and pos is inside the
                // list.
                FeedAdapter.dataList.get(pos).setPost_Comments(comments);
                FeedAdapter.dataList.get(pos).setPost_Views(views);
                FeedFragment.mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == DETAILS) {
            if (resultCode == RESULT_OK) {

                int pos = data.getIntExtra("position", 0);
                String Post_ID = data.getStringExtra("Post_Id");
                String like = data.getStringExtra("like");
                String isBack = data.getStringExtra("isBack");
                // isBack must be present; "yes" means the user simply returned, so only the like
                // count is copied.
                if (isBack.equals("yes")) {
                    FeedAdapter.dataList.get(pos).setPost_Likes(like);
                    FeedFragment.mAdapter.notifyDataSetChanged();
                } else {
                    FeedAdapter.dataList.get(pos).setPost_Likes(like);
                    FeedFragment.mAdapter.notifyDataSetChanged();
                    // Any other isBack value also opens comments for the same post, and that
                    // screen's result comes back through the COMMENTS branch above with the same
                    // position.
                    Intent intent = new Intent(MainActivity.this, CommentActivity.class);
                    intent.putExtra("Post_Id", Post_ID);
                    intent.putExtra("position", pos);
                    startActivityForResult(intent, COMMENTS);
                }
            }
        }
    }

    /**
     * Sends a logout request through MyAsyncTaskPost to the MAC_CHECK service; on Status "1" it
     * clears all SharedPrefs, opens LoginActivity and finishes this activity, otherwise it shows a
     * failure toast.
     */
    public void logoutUser() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Logout", "Yes");
        postData.put("User_Id", new SharedPrefs(MainActivity.this).getUserId());

        new MyAsyncTaskPost(MainActivity.this, new MyAsyncInterface() {

            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    // A response that is not valid JSON only prints the stack trace, so the user
                    // stays logged in without any message.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("Status");
                    if (status.equals("1")) {
                        // Prefs are cleared before the login screen starts, so the new activity no
                        // longer finds the user id or category values.
                        new SharedPrefs(MainActivity.this).clearSharedPreferences();
                        Toast.makeText(MainActivity.this, "Logout Successfully", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(MainActivity.this, "Logout Fail", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, Services.MAC_CHECK, postData, true).execute();

    }

    /**
     * Does the same logout as logoutUser through Ion directly, showing a progress dialog for the
     * length of the request.
     */
    public void logoutUser1() {
        final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        dialog.setMessage("Checking Your Device....");
        dialog.show();
        Ion.with(MainActivity.this)
                .load("POST", Services.MAC_CHECK)
                .setMultipartParameter("Logout", "Yes")
                .setMultipartParameter("Accesskey", Services.Accesskey)
                .setMultipartParameter("User_Id", new SharedPrefs(MainActivity.this).getUserId())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, final String result) {
                        // The dialog is dismissed here because this early return skips the try
                        // block whose finally would otherwise dismiss it.
                        if (e != null || result == null) {
                            dialog.dismiss();
                            Toast.makeText(MainActivity.this, "Logout Fail", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("Status");
                            if (status.equals("1")) {
                                new SharedPrefs(MainActivity.this).clearSharedPreferences();
                                Toast.makeText(MainActivity.this, "Logout Successfully", Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(MainActivity.this, "Logout Fail", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } finally {
                            // Runs after every path through the try, including a JSON parse
                            // failure, so the dialog never stays on screen once a response has
                            // arrived.
                            dialog.dismiss();
                        }
                    }
                });
    }

}
